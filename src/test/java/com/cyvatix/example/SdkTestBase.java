/*
 * Shared base for the SDK tests under Robolectric. Before each test it clears the SDK's static
 * singletons, starts StandInServer on the port from the config's SERVER_URL and clears the log;
 * after the test it stops the server. Helpers start GameActivity, log in through YSDK or the
 * platform screen, and find and click views by text. They wait by running the main looper while
 * background requests finish. The game records results as strings in game.events, which event and
 * waitFor read in insertion order.
 */
package com.cyvatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatix.channel.ysdk.YsdkSDK;
import com.cyvatix.mergeSdk.merge.ConfigManager;
import com.cyvatix.mergeSdk.merge.MergeSdkCore;
import com.cyvatix.mergeSdk.merge.channel.PayChannel;
import com.cyvatix.mergeSdk.merge.channel.ShareChannel;
import com.cyvatix.mergeSdk.merge.channel.UserChannel;
import com.cyvatix.mergeSdk.merge.utils.GDTUtil;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.AccountService;
import com.cyvatix.sdk.inner.ui.floatball.FloatBall;
import com.cyvatix.sdk.pay.inner.platform.PayPlatform;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.ShareApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Each test starts from fresh SDK singletons and a fresh stand-in server on the config's address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase
{
	/**
	 * One server per test, started in startServer and stopped in stopServer.
	 */
	protected StandInServer server;
	protected String serverUrl;

	@Before
	public void startServer() throws Exception
	{
		// Reset first, so ConfigManager is new when SERVER_URL is read.
		resetSdk();
		serverUrl = ConfigManager.getInstance().getSdkParams(RuntimeEnvironment.getApplication())
				.getString("SERVER_URL");
		// The server listens on the port the SDK's own config points at, so SDK requests reach it
		// unchanged.
		server = StandInServer.start(URI.create(serverUrl).getPort());
		// Granted on the shadow application, so checks for these permissions find them granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Cleared so that logged() sees only this test's lines.
		ShadowLog.clear();
	}

	/** As when the game's process starts again: the SDK's singletons are new. */
	protected static void resetSdk() throws Exception
	{
		// Static non-final fields of these classes are set to false or null, while finals keep
		// their values. Any other static non-final primitive would make field.set throw
		// IllegalArgumentException, since null cannot go into a primitive.
		for (Class<?> type : new Class<?>[] {MergeSdkCore.class, ConfigManager.class, GDTUtil.class,
				UserChannel.class, PayChannel.class, ShareChannel.class, YsdkSDK.class, YSDKApi.class,
				ShareApi.class, GDTAction.class, PayPlatform.class, PlatformManager.class, ControlUI.class,
				FloatBall.class})
		{
			for (Field field : type.getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()))
				{
					field.setAccessible(true);
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	protected static MergeSdkCore sdk()
	{
		return MergeSdkCore.getInstance();
	}

	protected static GameActivity startGame(Intent intent)
	{
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
	}

	protected static GameActivity initGame()
	{
		GameActivity game = startGame(new Intent());
		waitFor(() -> game.events.contains("init"));
		return game;
	}

	/** Logs in through YSDK's QQ button; the token's userID. */
	protected static String login(GameActivity game)
	{
		sdk().startLogin();
		idle();
		click(ShadowDialog.getLatestDialog(), "QQ登录");
		waitFor(() -> event(game, "login:") != null);
		// substring(6) drops the six-character "login:" prefix, so "login:u42" gives "u42".
		return event(game, "login:").substring(6);
	}

	/** Registers a platform account and logs in with it on the platform's screen (server channel 2). */
	protected static String platformLogin(GameActivity game) throws Exception
	{
		// The account is registered first, so that the screen's login finds it.
		new AccountService().register("gamer1", "secret1");
		sdk().startLogin();
		idle();
		Dialog screen = ShadowDialog.getLatestDialog();
		((TextView) find(screen.getWindow().getDecorView(), "请输入账号")).setText("gamer1");
		((TextView) find(screen.getWindow().getDecorView(), "请输入密码")).setText("secret1");
		click(screen, "登录");
		waitFor(() -> event(game, "login:") != null);
		return event(game, "login:").substring(6);
	}

	/**
	 * Returns the first event with the prefix, or null; older matches win, so tests clear events
	 * before waiting for a second one.
	 */
	protected static String event(GameActivity game, String prefix)
	{
		for (String event : game.events)
		{
			if (event.startsWith(prefix))
			{
				return event;
			}
		}
		return null;
	}

	protected static void waitFor(BooleanSupplier condition)
	{
		// A 20-second wall-clock limit. Each pass moves the main looper 20 ms of scheduled time,
		// then sleeps 10 ms of real time so background threads, such as HTTP calls to the server,
		// can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	protected static void idle()
	{
		// Runs only tasks already due; delayed tasks wait until time is advanced.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean logged(String tag, String text)
	{
		// Matches any line under the tag that contains the text.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	protected static void click(Dialog dialog, String text)
	{
		find(dialog.getWindow().getDecorView(), text).performClick();
		// Idled so that results the click posts are handled before the caller checks.
		idle();
	}

	/** The view in the tree whose text or hint is that text. */
	protected static View find(View view, String text)
	{
		// Depth-first, and the first match wins; the hint goes through String.valueOf, so a view
		// with no hint compares as "null". It returns null when nothing matches, which makes
		// callers that cast or click throw.
		if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
				|| text.equals(String.valueOf(((TextView) view).getHint()))))
		{
			return view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	protected static void setField(Object target, String name, Object value) throws Exception
	{
		// getDeclaredField looks only at the runtime class itself, not its superclasses, and
		// throws NoSuchFieldException otherwise.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
