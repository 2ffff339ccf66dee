/*
 * Builds form parameters for each merge-server endpoint and turns the answers into strings or
 * SDKToken objects. Every call starts from baseParams, which carries the app and device identity
 * from MergeSdkCore. Order and role calls go through tokenParams, which also adds the logged-in
 * userID and token. All requests pass through post, which yields null on any failure; the public
 * methods pass that null on, replace it with an empty string, or turn it into a failed SDKToken.
 */
package com.cyvatix.mergeSdk.merge.verify;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.sdk.inner.net.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The merge server's calls, to the SERVER_URL of the shipped config. Each call blocks until the
 * answer is there; the request itself runs on a thread of its own, so the game may call from its
 * main thread.
 */
public class VerifyApi
{
	public static String init()
	{
		return post("/merge/init", baseParams());
	}

	public static SDKToken verifyToken(String loginData)
	{
		Map<String, String> params = baseParams();
		params.put("loginData", loginData);
		return parseToken(post("/merge/verify", params));
	}

	public static SDKToken login(String account)
	{
		Map<String, String> params = baseParams();
		// account must be JSON object text holding user and pwd. Text that is not valid JSON
		// returns a failed token without sending any request, while a missing field is sent as an
		// empty string.
		try
		{
			JSONObject json = new JSONObject(account);
			params.put("user", json.optString("user"));
			params.put("pwd", json.optString("pwd"));
		}
		catch (JSONException e)
		{
			return new SDKToken("账号数据错误");
		}
		return parseToken(post("/merge/login", params));
	}

	public static String createOrder(OrderParams orderParams)
	{
		// Unlike queryOrder and submitExtraData, this returns null when the request fails.
		return post("/merge/order", tokenParams(orderParams.getParams()));
	}

	public static String createMergeOrder(OrderParams orderParams)
	{
		return post("/merge/mergeOrder", tokenParams(orderParams.getParams()));
	}

	public static String queryOrder(String orderId, int isCheckAccountPwd)
	{
		Map<String, String> params = baseParams();
		params.put("orderID", orderId);
		params.put("isCheckAccountPwd", String.valueOf(isCheckAccountPwd));
		String result = post("/merge/queryOrder", params);
		return result == null ? "" : result;
	}

	public static String submitExtraData(UserExtraData data)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("dataType", data.getDataType());
		params.put("roleID", data.getRoleID());
		params.put("roleName", data.getRoleName());
		params.put("roleLevel", data.getRoleLevel());
		params.put("serverID", data.getServerID());
		params.put("serverName", data.getServerName());
		params.put("userName", data.getUserName());
		String result = post("/merge/role", tokenParams(params));
		return result == null ? "" : result;
	}

	private static Map<String, String> baseParams()
	{
		MergeSdkCore core = MergeSdkCore.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appID", core.getAppId());
		params.put("channel", core.getChannelCode());
		params.put("subChannelId", core.getSubChannelId());
		params.put("gameVersion", core.getGameVersion());
		params.put("sdkVersion", core.getSdkVersionCode());
		params.put("uuid", core.getUuid());
		return params;
	}

	private static Map<String, String> tokenParams(Map<String, String> params)
	{
		// Order matters here. The caller's keys overwrite base keys of the same name, and userID
		// and token are put last, so a userID or token passed by the caller never reaches the
		// server.
		Map<String, String> all = baseParams();
		all.putAll(params);
		all.put("userID", MergeSdkCore.getInstance().getUserId());
		all.put("token", MergeSdkCore.getInstance().getUserToken());
		return all;
	}

	private static SDKToken parseToken(String result)
	{
		if (result == null)
		{
			return new SDKToken("网络错误");
		}
		try
		{
			JSONObject json = new JSONObject(result);
			// Any code other than 1, including a missing one, counts as a refusal carrying the
			// server's msg. For example, {"code":0,"msg":"x"} gives a failed token with message x.
			// Code 1 without a data object throws and ends as the parse-failure token.
			if (json.optInt("code", 0) != 1)
			{
				return new SDKToken(json.optString("msg"));
			}
			JSONObject data = json.getJSONObject("data");
			return new SDKToken(data.optString("userID"), data.optString("sdkUserID"), data.optString("username"),
					data.optString("token"), data.optInt("isReg"), data.optInt("isNextDayLogin"),
					data.optString("extension"));
		}
		catch (JSONException e)
		{
			LogUtil.e("token error:" + result);
			return new SDKToken("解析登录结果失败");
		}
	}

	private static String post(final String path, final Map<String, String> params)
	{
		final String url = MergeSdkCore.getInstance().getSdkParams().getString("SERVER_URL") + path;
		LogUtil.d("request:" + url + " " + params);
		// The request runs on a new thread because Android rejects network use on the main thread.
		// task.get still makes the calling thread wait until HttpUtil.post returns, and an
		// interrupt or an error inside the call yields null.
		FutureTask<String> task = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call()
			{
				return HttpUtil.post(url, params);
			}
		});
		new Thread(task).start();
		try
		{
			String result = task.get();
			LogUtil.d("result:" + result);
			return result;
		}
		catch (Exception e)
		{
			LogUtil.e("request failed:" + e);
			return null;
		}
	}
}
