/*
 * Wraps android.util.Log with the tag "MergeSDK" and checks MergeSdkCore.isShowLog on every call,
 * so switching logging takes effect at once; the caller still builds the message when logging is
 * off.
 */
package com.cyvatix.mergeSdk.merge.log;

import android.util.Log;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;

/**
 * The merge SDK's log, shown only when the core's log switch is on.
 */
public class LogUtil
{
	private static final String TAG = "MergeSDK";

	public static void d(String msg)
	{
		if (MergeSdkCore.getInstance().isShowLog())
		{
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg)
	{
		if (MergeSdkCore.getInstance().isShowLog())
		{
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg)
	{
		if (MergeSdkCore.getInstance().isShowLog())
		{
			Log.e(TAG, msg);
		}
	}
}
