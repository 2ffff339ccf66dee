/*
 * Builds a titled dialog holding one button per login platform; each click starts the YSDK login
 * for that platform and leaves the dialog open.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The choice of QQ, WeChat or guest login, one button under the other. YsdkSDK closes it when
 * YSDK notifies the login.
 */
public class LoginPortraitDialog extends Dialog {
	public LoginPortraitDialog(Activity activity) {
		this(activity, LinearLayout.VERTICAL);
	}

	/**
	 * Shared by both orientations; the buttons are added in the order QQ, WX, Guest, so they read
	 * top to bottom or left to right.
	 */
	protected LoginPortraitDialog(Activity activity, int orientation) {
		super(activity);
		setTitle("登录");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(orientation);
		layout.setPadding(40, 30, 40, 30);
		addLoginButton(layout, "QQ登录", ePlatform.QQ);
		addLoginButton(layout, "微信登录", ePlatform.WX);
		addLoginButton(layout, "游客登录", ePlatform.Guest);
		setContentView(layout);
	}

	/**
	 * platform is final so the anonymous listener can capture it; the click does not dismiss, so
	 * the dialog stays until dismissed from outside or cancelled by the back key.
	 */
	private void addLoginButton(LinearLayout layout, String text, final ePlatform platform) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YSDKApi.login(platform);
			}
		});
		layout.addView(button);
	}
}
