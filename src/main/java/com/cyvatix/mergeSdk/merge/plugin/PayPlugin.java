package com.cyvatix.mergeSdk.merge.plugin;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.param.PayParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay on the own platform's route: through the pay SDK, with the cp keys of the pay extension.
 */
public class PayPlugin
{
	private Activity activity;

	public PayPlugin(Activity activity)
	{
		this.activity = activity;
	}

	public void init(Activity activity)
	{
		this.activity = activity;
	}

	public void pay(PayParams params)
	{
		JSONObject extension = new JSONObject();
		try
		{
			extension = new JSONObject(params.getExtension());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		MergeSdkCore.getInstance()
				.startWdPay(params, extension.optString("appid"), extension.optString("cpLoginKey"),
						extension.optString("cpPayKey"));
	}
}
