/*
 * Sets up PlatformManager with the configured SERVER_URL, registers itself as its listener and
 * gives FloatBall the activity; login shows the platform's login screen, and the listener
 * callbacks forward login data, logout and results to MergeSdkCore, while role data and lifecycle
 * calls only log.
 */
package com.cyvatix.mergeSdk.merge.plugin;

import android.app.Activity;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.floatball.FloatBall;

/**
 * The core's door to the own account platform, and the platform's listener: its login, logout
 * and results come back to the core.
 */
public class UserPlugin implements PlatformManager.Listener
{
	private Activity activity;

	public UserPlugin(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Replaces the constructor's activity; the listener is set only here, so platform callbacks
	 * reach this object only after init has run.
	 */
	public void init(Activity activity)
	{
		this.activity = activity;
		PlatformManager.getInstance()
				.init(activity, MergeSdkCore.getInstance()
						.getSdkParams()
						.getString("SERVER_URL"));
		PlatformManager.getInstance()
				.setListener(this);
		FloatBall.setActivity(activity);
	}

	/**
	 * Uses the activity from the constructor or from the latest init.
	 */
	public void login()
	{
		ControlUI.getInstance()
				.showLogin(activity, ControlUI.LOGIN_TYPE.LOGIN);
	}

	public void logout()
	{
		PlatformManager.getInstance()
				.logout();
	}

	public void submitExtraData(UserExtraData data)
	{
		LogUtil.d("platform submitExtraData:" + data.getDataType() + "," + data.getRoleName());
	}

	public void onPause(Activity activity)
	{
		LogUtil.d("platform onPause");
	}

	public void onResume(Activity activity)
	{
		LogUtil.d("platform onResume");
	}

	public void onDestroy(Activity activity)
	{
		LogUtil.d("platform onDestroy");
	}

	@Override
	public void onLogin(String loginData)
	{
		// The same core call as absImpl.onLoginResult, so both login routes meet in requestVerify.
		MergeSdkCore.getInstance()
				.requestVerify(loginData);
	}

	@Override
	public void onLogout()
	{
		MergeSdkCore.getInstance()
				.onLogoutSuccess();
	}

	@Override
	public void onResult(int code, String msg)
	{
		MergeSdkCore.getInstance()
				.notifyResult(code, msg);
	}
}
