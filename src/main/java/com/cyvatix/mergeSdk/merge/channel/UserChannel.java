/*
 * Singleton that forwards login, logout, exit, role data and the activity lifecycle to YsdkSDK,
 * sends events straight to YSDKApi, and opens the own platform's pages and float ball after
 * initialising PlatformManager with the configured SERVER_URL; some lifecycle and permission
 * callbacks only log.
 */
package com.cyvatix.mergeSdk.merge.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvatix.channel.ysdk.YsdkSDK;
import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.floatball.FloatBall;
import com.tencent.ysdk.api.YSDKApi;

/**
 * The core's door to the packed channel (YSDK) for account calls and the activity lifecycle.
 * What YSDK lacks, the own platform serves: its web pages and its float ball.
 */
public class UserChannel
{
	private static UserChannel instance;
	/**
	 * Final and taken from the first getInstance call; neither later getInstance arguments nor
	 * init replace it, so the pages and the float ball always use this first activity.
	 */
	private final Activity activity;

	private UserChannel(Activity activity)
	{
		this.activity = activity;
	}

	public static UserChannel getInstance(Activity activity)
	{
		if (instance == null)
		{
			instance = new UserChannel(activity);
		}
		return instance;
	}

	/**
	 * The given activity goes only to YsdkSDK.init, not into this object's field.
	 */
	public void init(Activity activity)
	{
		YsdkSDK.getInstance()
				.init(activity);
	}

	public void login()
	{
		YsdkSDK.getInstance()
				.login();
	}

	public void logout()
	{
		YsdkSDK.getInstance()
				.logout();
	}

	public void exit()
	{
		YsdkSDK.getInstance()
				.exit();
	}

	public void submitExtraData(UserExtraData data)
	{
		YsdkSDK.getInstance()
				.submitExtendData(data);
	}

	public void openUserCenter()
	{
		showPlatformPage(ControlUI.WEB_TYPE.USER);
	}

	public void openForum()
	{
		showPlatformPage(ControlUI.WEB_TYPE.BBS);
	}

	public void openCustomerService()
	{
		showPlatformPage(ControlUI.WEB_TYPE.SERVICE);
	}

	/**
	 * The platform is initialised and FloatBall's activity set before FloatBall.getInstance is
	 * called; the returned ball is not kept.
	 */
	public void openFloat()
	{
		initPlatform();
		FloatBall.setActivity(activity);
		FloatBall.getInstance();
	}

	public void reportEvent(String event)
	{
		YSDKApi.reportEvent(event);
	}

	public void sendData(String appSign)
	{
		YSDKApi.sendData(appSign);
	}

	/**
	 * initPlatform runs before every page, so the platform is set up even when the float ball was
	 * never opened.
	 */
	private void showPlatformPage(ControlUI.WEB_TYPE type)
	{
		initPlatform();
		ControlUI.getInstance()
				.showWebPage(type);
	}

	/**
	 * Called before each use rather than once; SERVER_URL is read through SDKParams.getString,
	 * which gives null when the key is absent.
	 */
	private void initPlatform()
	{
		PlatformManager.getInstance()
				.init(activity, MergeSdkCore.getInstance()
						.getSdkParams()
						.getString("SERVER_URL"));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		YsdkSDK.getInstance()
				.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only logs; the permission result is not passed on to YsdkSDK.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		LogUtil.d("onRequestPermissionsResult:" + requestCode);
	}

	public void onCreate(Activity activity)
	{
		YsdkSDK.getInstance()
				.onCreate(activity);
	}

	public void onNewIntent(Intent intent)
	{
		YsdkSDK.getInstance()
				.onNewIntent(intent);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		LogUtil.d("onConfigurationChanged:" + newConfig.orientation);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		LogUtil.d("onSaveInstanceState");
	}

	public void onPause(Activity activity)
	{
		YsdkSDK.getInstance()
				.onPause(activity);
	}

	public void onResume(Activity activity)
	{
		YsdkSDK.getInstance()
				.onResume(activity);
	}

	public void onStart(Activity activity)
	{
		YsdkSDK.getInstance()
				.onStart(activity);
	}

	public void onStop(Activity activity)
	{
		YsdkSDK.getInstance()
				.onStop(activity);
	}

	public void onRestart(Activity activity)
	{
		YsdkSDK.getInstance()
				.onRestart(activity);
	}

	public void onDestroy(Activity activity)
	{
		YsdkSDK.getInstance()
				.onDestroy(activity);
	}
}
