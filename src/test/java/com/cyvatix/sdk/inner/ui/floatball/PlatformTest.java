/*
 * Tests the own account platform with a plain Activity. startPlatform points PlatformManager at
 * the test server, records every listener callback as a string in results, and gives FloatBall the
 * activity. Login screens are driven through ControlUI and dialogs. The float ball is driven by
 * sending MotionEvents to its view and reading its window position, padding and menu, with the
 * main looper advanced by hand for timed behaviour. The class shares FloatBall's package and reads
 * fields such as ballView, menu, touchSlop and ballSize directly.
 */
package com.cyvatix.sdk.inner.ui.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvatix.example.SdkTestBase;
import com.cyvatix.sdk.inner.base.UserInfo;
import com.cyvatix.sdk.inner.config.Constants;
import com.cyvatix.sdk.inner.net.HttpUtil;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.dialog.RegisterDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The own account platform: login screen, register, login, float ball and its menu.
 */
public class PlatformTest extends SdkTestBase
{
	/**
	 * Each callback adds "login", "logout" or "code:msg", in order of arrival.
	 */
	private final List<String> results = new ArrayList<String>();
	/**
	 * Taken from getUserInfo in setup and read after actions, so the asserts rely on the platform
	 * changing this same object.
	 */
	private UserInfo info;
	private Activity activity;

	@Before
	public void startPlatform()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformManager.getInstance().init(activity, serverUrl);
		PlatformManager.getInstance().setListener(new PlatformManager.Listener()
		{
			public void onLogin(String loginData)
			{
				results.add("login");
			}

			public void onLogout()
			{
				results.add("logout");
			}

			public void onResult(int code, String msg)
			{
				results.add(code + ":" + msg);
			}
		});
		FloatBall.setActivity(activity);
		info = PlatformManager.getInstance().getUserInfo();
	}

	/**
	 * Fills the latest dialog's account and password fields, found by their hints, and returns
	 * that dialog for the click.
	 */
	private Dialog type(String user, String pwd)
	{
		Dialog screen = ShadowDialog.getLatestDialog();
		((TextView) find(screen.getWindow().getDecorView(), "请输入账号")).setText(user);
		((TextView) find(screen.getWindow().getDecorView(), "请输入密码")).setText(pwd);
		return screen;
	}

	private View ball()
	{
		// getInstance comes first and idle after, so work the ball posts has run before ballView
		// is read.
		FloatBall ball = FloatBall.getInstance();
		idle();
		return ball.ballView;
	}

	private WindowManager.LayoutParams position()
	{
		// The x and y of this window layout are the ball's place on screen.
		return (WindowManager.LayoutParams) ball().getLayoutParams();
	}

	private void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; the event goes straight to the
		// ball view's touch handling.
		ball().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void loginScreenOpensForRegisteringWithTheTypedAccount()
	{
		ControlUI.getInstance().showLogin(activity, ControlUI.LOGIN_TYPE.LOGIN);
		assertEquals("账号登录", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		// Values put into the shared info are expected to prefill the register screen.
		info.username = "newbie";
		info.password = "pw1";
		ControlUI.getInstance().showLogin(activity, ControlUI.LOGIN_TYPE.REG);
		Dialog screen = ShadowDialog.getLatestDialog();
		assertEquals("注册账号", shadowOf(screen).getTitle().toString());
		assertTrue(find(screen.getWindow().getDecorView(), "newbie") instanceof TextView);
	}

	@Test
	public void registerLogsInAndATakenNameOpensTheScreenAgain() throws Exception
	{
		ControlUI.getInstance().showLogin(activity, ControlUI.LOGIN_TYPE.LOGIN);
		click(type("newbie", "pw1"), "注册");
		waitFor(() -> results.contains("login"));
		assertTrue(info.newlyRegistered);
		assertTrue(ball().isAttachedToWindow());
		// An empty account file is placed before the second register, and the failed register with
		// a taken name is expected to remove it.
		File account = new File(Constants.ACCOUNT_FILE_PATH);
		account.getParentFile().mkdirs();
		account.createNewFile();
		new RegisterDialog(activity, "newbie", "pw2").show();
		waitFor(() -> results.contains("-2:账号已存在"));
		assertFalse(account.exists());
		assertEquals("注册账号", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		// The screen reopens with the register title, and info keeps the new password pw2.
		assertEquals("pw2", info.password);
	}

	@Test
	public void wrongPasswordOpensTheScreenAgainWithTheServersMessage()
	{
		// Login is called directly with no screen open; the failure reopens the login screen with
		// the server's message under code -1, and no session is set.
		ControlUI.getInstance().login("nobody", "bad");
		waitFor(() -> results.contains("-1:账号或密码错误"));
		assertEquals("账号登录", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertNull(info.session);
	}

	@Test
	public void menuOpensTheAccountsPagesAndLogsOutAfterConfirm()
	{
		ControlUI.getInstance().showLogin(activity, ControlUI.LOGIN_TYPE.LOGIN);
		click(type("menu1", "pw1"), "注册");
		waitFor(() -> results.contains("login"));
		FloatMenu menu = FloatBall.getInstance().menu;
		ViewGroup icons = (ViewGroup) menu.getContentView();
		// The first six menu icons open pages in this order; each URL carries the type and the
		// current session, and the server's page echoes the type and the account menu1.
		String[] types = {"user", "game", "news", "gift", "bbs", "service"};
		for (int i = 0; i < types.length; i++)
		{
			icons.getChildAt(i).performClick();
			String url = shadowOf((WebView) ((ViewGroup) ShadowDialog.getLatestDialog()
					.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
			assertTrue(url.contains("type=" + types[i] + "&session=" + info.session));
			assertTrue(HttpUtil.post(url, new HashMap<String, String>()).contains("<h1>" + types[i] + "</h1><p>账号：menu1"));
		}
		// The seventh icon asks for confirmation, and its positive button only closes the dialog,
		// with no logout.
		icons.getChildAt(6).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(confirm.isShowing());
		assertFalse(results.contains("logout"));
		View oldBall = ball();
		icons.getChildAt(6).performClick();
		// The neutral button logs out: the listener gets logout, the session is cleared and the
		// old ball view leaves the window.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(results.contains("logout"));
		assertNull(info.session);
		assertFalse(oldBall.isAttachedToWindow());
	}

	@Test
	public void ballStartsAtTheLeftEdgeAndATapWithinTheSlopTogglesTheMenu()
	{
		assertTrue(ball().isAttachedToWindow());
		// The ball starts at x 0, the left edge.
		assertEquals(0, position().x);
		FloatMenu menu = FloatBall.getInstance().menu;
		int slop = FloatBall.getInstance().touchSlop;
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// A move of slop minus 1 still counts as a tap, so the release toggles the menu and the
		// ball keeps x 0; the next tap closes it.
		touch(MotionEvent.ACTION_MOVE, 100 + slop - 1, 300);
		touch(MotionEvent.ACTION_UP, 100 + slop - 1, 300);
		assertTrue(menu.isShowing());
		assertEquals(0, position().x);
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_UP, 100, 300);
		assertFalse(menu.isShowing());
	}

	@Test
	public void dragIsClampedAtTopAndBottomAndSnapsToTheNearerEdge()
	{
		FloatBall ball = FloatBall.getInstance();
		int size = ball.ballSize;
		int height = ball.screenHeight;
		int slop = ball.touchSlop;
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// A move of exactly slop counts as a drag. The ball is centred on the finger, so x is 100
		// + slop minus half the size, while y is held at 0 at the top.
		touch(MotionEvent.ACTION_MOVE, 100 + slop, 10);
		assertEquals(100 + slop - size / 2, position().x);
		assertEquals(0, position().y);
		// At height - 1 the centred y would pass the bottom, so it is held at height minus size.
		touch(MotionEvent.ACTION_MOVE, 120, height - 1);
		assertEquals(height - size, position().y);
		touch(MotionEvent.ACTION_MOVE, 120, 200);
		assertEquals(200 - size / 2, position().y);
		// Released 60 short of the screen width, the ball snaps to screenWidth minus size; y is
		// unchanged, and a drag does not open the menu.
		touch(MotionEvent.ACTION_UP, ball.screenWidth - 60, 200);
		assertEquals(ball.screenWidth - size, position().x);
		assertEquals(200 - size / 2, position().y);
		assertFalse(ball.menu.isShowing());
	}

	@Test
	public void idleBallDocksOnce5sAfterTheLastReleaseOnly()
	{
		int half = FloatBall.getInstance().ballSize / 2;
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		touch(MotionEvent.ACTION_MOVE, 100, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
		// A timer from the first release would fire 2000 ms after this second drag and leave the
		// ball docked by the 4999 ms check, so padding 0 there shows that only the last release
		// counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		// 4999 ms after the last release there is no dock yet; at 5000 ms the right padding
		// becomes half the ball size, and y stays 100 minus half.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertEquals(0, ball().getPaddingRight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(half, ball().getPaddingRight());
		assertEquals(100 - half, position().y);
		touch(MotionEvent.ACTION_DOWN, 10, 100);
		// A new touch undocks at once, setting the padding back to 0.
		assertEquals(0, ball().getPaddingRight());
	}
}
