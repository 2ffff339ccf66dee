/*
 * A lazily created singleton whose every method only forwards to MergeSdkCore, so channel code
 * reaches the core through this one object.
 */
package com.cyvatix.mergeSdk.merge;

import android.os.Bundle;

/**
 * The packed channel's way back into the merge core.
 */
public class absImpl
{
	private static absImpl instance;

	public static absImpl getInstance()
	{
		if (instance == null)
		{
			instance = new absImpl();
		}
		return instance;
	}

	public Bundle getMetaData()
	{
		return MergeSdkCore.getInstance()
				.getSdkBundle();
	}

	public void onInit()
	{
		MergeSdkCore.getInstance()
				.onInitSuccess();
	}

	public void onResult(int code, String msg)
	{
		MergeSdkCore.getInstance()
				.notifyResult(code, msg);
	}

	/**
	 * The channel's raw login data goes to requestVerify, the same call UserPlugin.onLogin makes
	 * for the own platform.
	 */
	public void onLoginResult(String loginData)
	{
		MergeSdkCore.getInstance()
				.requestVerify(loginData);
	}

	public void onLogout()
	{
		MergeSdkCore.getInstance()
				.onLogoutSuccess();
	}

	public void showToast(String msg)
	{
		MergeSdkCore.getInstance()
				.showToast(msg);
	}

	/**
	 * The server's answer for the order; it blocks, so it is called off the main thread.
	 */
	public String onPayNotify(String orderId, int payState)
	{
		// Returns what MergeSdkCore.encryptData gives for the order id and 0.
		return MergeSdkCore.getInstance()
				.encryptData(orderId, 0);
	}

	public void onPayResult(String result, int type)
	{
		MergeSdkCore.getInstance()
				.onPayCallback(result, type);
	}
}
