/*
 * Shows a pay prompt with the amounts and two buttons; confirm dismisses and runs the onConfirm
 * hook, cancel dismisses and reports to the core, and subclasses change the message, button text
 * and hook.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvatix.mergeSdk.merge.absImpl;
import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * The balance (money, in fen) is short of the price: recharge through YSDK. Cancel reports 60.
 */
public class PayDialog extends Dialog {
	protected final PayParams payParams;

	/**
	 * The balance is divided by 100 as a double, so 1050.0 shows as 10.5, while the total is price
	 * times buyNum as a float, e.g. 6.0 and 2 show 12.0; money must not be null, as it is unboxed.
	 */
	public PayDialog(Activity activity, PayParams payParams, Double money) {
		this(activity, payParams, "余额不足：余额" + money / 100 + "元，需支付"
				+ payParams.getPrice() * payParams.getBuyNum() + "元", "去充值");
	}

	protected PayDialog(Activity activity, PayParams payParams, String message, String confirmText) {
		super(activity);
		this.payParams = payParams;
		setTitle("支付");
		// The back key and outside touches cannot close it, so it ends only through one of the two
		// buttons.
		setCancelable(false);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 30, 40, 30);
		TextView text = new TextView(activity);
		text.setText(message);
		layout.addView(text);
		Button confirm = new Button(activity);
		confirm.setText(confirmText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onConfirm();
			}
		});
		layout.addView(confirm);
		Button cancel = new Button(activity);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The code 60 goes through absImpl to MergeSdkCore.notifyResult.
				absImpl.getInstance().onResult(60, "取消支付");
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	protected void onConfirm() {
		YsdkSDK.getInstance().allowPay(payParams);
	}
}
