/*
 * Static helpers over two stores: meta-data comes from ConfigManager's cached Bundle, and saved
 * values live in the private "merge_sdk" SharedPreferences, with the accounts as one JSON array
 * under "loginList" and the device id under "uuid".
 */
package com.cyvatix.mergeSdk.merge;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatix.mergeSdk.merge.login.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Meta-data and the SDK's saved values (accounts, device id).
 */
public class SDKTools
{
	private static final String PREFS = "merge_sdk";

	/**
	 * A meta-data value of the application as text, or null when it is not set.
	 */
	public static String getMetaData(Context context, String key)
	{
		// The Bundle is never null, so only the key can be missing; toString turns a number value
		// into text, e.g. 123 becomes "123".
		Object value = ConfigManager.getInstance()
				.getMetaData(context)
				.get(key);
		return value == null ? null : value.toString();
	}

	public static void setSharePreferences(Context context, String key, String value)
	{
		prefs(context).edit()
				.putString(key, value)
				.apply();
	}

	public static String getStringKeyForValue(Context context, String key)
	{
		// Gives "" rather than null for a missing key; creatUUID relies on this with isEmpty.
		return prefs(context).getString(key, "");
	}

	public static ArrayList<LoginInfo> getLoginListFromSharePreferences(Context context)
	{
		ArrayList<LoginInfo> list = new ArrayList<LoginInfo>();
		try
		{
			// Each element is an object with "user" and "pwd"; optString gives "" for a missing
			// field, and on malformed JSON the accounts read so far are returned.
			JSONArray array = new JSONArray(prefs(context).getString("loginList", "[]"));
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				list.add(new LoginInfo(item.optString("user"), item.optString("pwd")));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Puts the account first in the list (once) and saves the list.
	 */
	public static void update_loginList(Context context, ArrayList<LoginInfo> list, String user, String pwd)
	{
		// Walks backwards so a removal never shifts an index not yet visited; every entry with the
		// same user goes, so [a, b] with a new login of b becomes [b, a]; the caller's list
		// changes in place.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			if (user.equals(list.get(i).user))
			{
				list.remove(i);
			}
		}
		list.add(0, new LoginInfo(user, pwd));
		JSONArray array = new JSONArray();
		try
		{
			for (LoginInfo info : list)
			{
				array.put(new JSONObject().put("user", info.user)
						.put("pwd", info.pwd));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		setSharePreferences(context, "loginList", array.toString());
	}

	/**
	 * The device id, made once and kept.
	 */
	public static String creatUUID(Context context)
	{
		String uuid = getStringKeyForValue(context, "uuid");
		if (uuid.isEmpty())
		{
			uuid = UUID.randomUUID()
					.toString();
			setSharePreferences(context, "uuid", uuid);
		}
		return uuid;
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
