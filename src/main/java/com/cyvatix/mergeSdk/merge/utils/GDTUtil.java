/*
 * Sends the game's milestones to GDTAction as an action name plus a JSON object of properties,
 * through one shared instance. Until init has run, every track call returns at once and nothing is
 * logged or sent. The public methods only choose the action name and pair property names with
 * values; track builds the JSON, writes it to LogUtil and then hands it to GDTAction.logAction.
 */
package com.cyvatix.mergeSdk.merge.utils;

import android.content.Context;

import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the game's actions to GDT ad tracking once it is initialised with the game's action set.
 */
public class GDTUtil
{
	private static GDTUtil instance;
	private boolean initialized;

	public static GDTUtil getInstance()
	{
		if (instance == null)
		{
			instance = new GDTUtil();
		}
		return instance;
	}

	public void init(Context context, String actionSetId, String secretKey)
	{
		GDTAction.init(context, actionSetId, secretKey);
		initialized = true;
	}

	public void onResume()
	{
		track("START_APP");
	}

	public void trackCheckout(String contentType, String contentName, String contentId, int contentNumber,
			String currency, boolean isSuccess)
	{
		track("COMPLETE_ORDER", "content_type", contentType, "content_name", contentName, "content_id", contentId,
				"content_num", contentNumber, "currency", currency, "is_success", isSuccess);
	}

	public void trackRegister()
	{
		track("REGISTER");
	}

	public void trackNextDayStay()
	{
		// Uses the same START_APP action that onResume sends, and differs from it only by
		// length_of_stay 1.
		track("START_APP", "length_of_stay", 1);
	}

	public void trackCreateRole(String roleName)
	{
		track("CREATE_ROLE", "role_name", roleName);
	}

	public void trackUpdateLevel(int level)
	{
		track("UPDATE_LEVEL", "level", level);
	}

	public void trackPurchase(String price, String orderId)
	{
		track("PURCHASE", "value", price, "order_id", orderId);
	}

	/**
	 * Sends the action with its parameters, given as name, value, name, value...
	 */
	private void track(String type, Object... params)
	{
		if (!initialized)
		{
			return;
		}
		JSONObject json = new JSONObject();
		try
		{
			// Reads params two at a time and ignores an odd value at the end. With three params
			// only the first pair is put, because at i = 2 the check 3 < 3 fails.
			for (int i = 0; i + 1 < params.length; i += 2)
			{
				json.put((String) params[i], params[i + 1]);
			}
		}
		catch (JSONException e)
		{
			// A JSONException ends the loop, but the pairs already put are kept and the action is
			// still logged and sent.
			e.printStackTrace();
		}
		LogUtil.d("GDT:" + type + json);
		GDTAction.logAction(type, json);
	}
}
