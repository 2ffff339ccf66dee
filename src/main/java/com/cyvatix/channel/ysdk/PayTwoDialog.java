/*
 * Reuses PayDialog's layout with a balance-covers-price message, and its confirm calls
 * YsdkSDK.getPayResult(0, 1) instead of allowPay.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * The balance (money, in fen) covers the price: pay from it, and the server's order query tells
 * the result. Cancel reports 60.
 */
public class PayTwoDialog extends PayDialog {
	public PayTwoDialog(Activity activity, PayParams payParams, Double money) {
		super(activity, payParams, "余额" + money / 100 + "元，本次支付"
				+ payParams.getPrice() * payParams.getBuyNum() + "元", "确认支付");
	}

	@Override
	protected void onConfirm() {
		YsdkSDK.getInstance().getPayResult(0, 1);
	}
}
