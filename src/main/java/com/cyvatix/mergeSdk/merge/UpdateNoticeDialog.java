/*
 * Passes forced as false, making the update prompt cancelable and adding a later button.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;

/**
 * Tells of an optional update: it can be closed.
 */
public class UpdateNoticeDialog extends UpdateDialog
{
	public UpdateNoticeDialog(Activity activity, String url)
	{
		super(activity, url, false);
	}
}
