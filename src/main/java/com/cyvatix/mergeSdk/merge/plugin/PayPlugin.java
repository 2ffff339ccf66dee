/*
 * Reads the cp keys from the init answer and starts MergeSdkCore.startWdPay with them; the
 * constructor and init keep nothing.
 */
package com.cyvatix.mergeSdk.merge.plugin;

import android.app.Activity;
import android.util.Base64;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.param.PayParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay on the own platform's route: through the pay SDK, with the cp keys of the init answer's
 * extension.
 */
public class PayPlugin
{
	public PayPlugin(Activity activity)
	{
	}

	/**
	 * Nothing to keep: the pay SDK is set up at each pay, on the core's activity.
	 */
	public void init(Activity activity)
	{
	}

	public void pay(PayParams params)
	{
		JSONObject keys = new JSONObject();
		try
		{
			// The init response must be JSON with a "data" object whose "extension" is Base64 of a
			// JSON object holding appid, cpLoginKey and cpPayKey.
			JSONObject data = new JSONObject(MergeSdkCore.getInstance()
					.getInitResponse()).getJSONObject("data");
			keys = new JSONObject(new String(Base64.decode(data.optString("extension"), Base64.DEFAULT)));
		}
		catch (JSONException e)
		{
			// On a JSON error keys stays empty, so each key is passed as "" and the pay still
			// starts.
			e.printStackTrace();
		}
		MergeSdkCore.getInstance()
				.startWdPay(params, keys.optString("appid"), keys.optString("cpLoginKey"), keys.optString("cpPayKey"));
	}
}
