/*
 * A host activity the tests drive. Every listener callback becomes one short string in events, in
 * arrival order: init, login:<userID>, pay:<orderId>, logout, exit, or <code>:<msg>. Tests compare
 * these strings against the values they expect.
 */
package com.cyvatix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvatix.mergeSdk.merge.IListener;
import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: starts the SDK, forwards its lifecycle, and notes each callback in events.
 */
public class GameActivity extends Activity implements IListener
{
	public final List<String> events = new ArrayList<String>();
	private final MergeSdkCore sdk = MergeSdkCore.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setupSdk comes first, and the listener is added before init so init's callback finds it.
		// The app id 1001 is the one the tests' server must list for init to succeed.
		sdk.setupSdk(this, "1001", "example-app-key");
		sdk.addListener(this);
		sdk.init(this, true);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		sdk.onStart(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		sdk.onResume(this);
	}

	@Override
	protected void onPause()
	{
		// The SDK hears pause, stop and destroy before the platform's own handling, and start,
		// resume and restart after it, matching the order in which the activity is torn down and
		// set up.
		sdk.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		sdk.onStop(this);
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		sdk.onRestart(this);
	}

	@Override
	protected void onDestroy()
	{
		sdk.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onInit()
	{
		events.add("init");
	}

	@Override
	public void onLoginResult(SDKToken token)
	{
		events.add("login:" + token.getUserID());
	}

	@Override
	public void onPayResult(String orderId)
	{
		events.add("pay:" + orderId);
	}

	@Override
	public void onLogout()
	{
		events.add("logout");
	}

	@Override
	public void onExit()
	{
		events.add("exit");
	}

	@Override
	public void onResult(int code, String msg)
	{
		// For example, code -10 with message m becomes "-10:m", the form the tests wait for.
		events.add(code + ":" + msg);
	}
}
