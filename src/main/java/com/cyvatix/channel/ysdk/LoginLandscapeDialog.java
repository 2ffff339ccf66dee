/*
 * Builds the same three login buttons as LoginPortraitDialog, only laid out with
 * LinearLayout.HORIZONTAL instead of vertically.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The login choice for a landscape game: the buttons side by side.
 */
public class LoginLandscapeDialog extends LoginPortraitDialog {
	public LoginLandscapeDialog(Activity activity) {
		super(activity, LinearLayout.HORIZONTAL);
	}
}
