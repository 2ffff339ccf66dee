/*
 * Singleton that keeps an activity and forwards pay requests to YsdkSDK.
 */
package com.cyvatix.mergeSdk.merge.channel;

import android.app.Activity;

import com.cyvatix.channel.ysdk.YsdkSDK;
import com.cyvatix.mergeSdk.merge.param.PayParams;

/**
 * The core's door to the packed channel's pay. YSDK itself is initialised once, by UserChannel.
 */
public class PayChannel
{
	private static PayChannel instance;
	private Activity activity;

	private PayChannel(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Only the first caller's activity is kept; later arguments are ignored, and only init
	 * replaces it.
	 */
	public static PayChannel getInstance(Activity activity)
	{
		if (instance == null)
		{
			instance = new PayChannel(activity);
		}
		return instance;
	}

	public void init(Activity activity)
	{
		this.activity = activity;
	}

	public void pay(PayParams params)
	{
		YsdkSDK.getInstance()
				.pay(params);
	}
}
