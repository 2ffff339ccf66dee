/*
 * Callbacks the game implements to hear init, login, pay, logout, exit and other results from the
 * merge core.
 */
package com.cyvatix.mergeSdk.merge;

import com.cyvatix.mergeSdk.merge.verify.SDKToken;

/**
 * The game's callbacks from the merge core.
 */
public interface IListener
{
	void onInit();

	void onLoginResult(SDKToken token);

	void onPayResult(String orderId);

	void onLogout();

	void onExit();

	void onResult(int code, String msg);
}
