/*
 * Robolectric tests that start GameActivity against a test server and check what the game can
 * observe from each merge SDK flow. They inspect the strings in events, the dialogs shown, the log
 * entries and the activities started. A test uses initGame when it needs an initialised game, or
 * startGame with a chosen intent when the start itself is under test. server.games and
 * server.gameConfig decide what the server answers.
 */
package com.cyvatix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyvatix.channel.ysdk.LoginLandscapeDialog;
import com.cyvatix.channel.ysdk.LoginPortraitDialog;
import com.cyvatix.channel.ysdk.YsdkSDK;
import com.cyvatix.mergeSdk.merge.ConfigManager;
import com.cyvatix.mergeSdk.merge.UpdateDialog;
import com.cyvatix.mergeSdk.merge.UpdateNoticeDialog;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Setup, init, login, wake-up, logout, exit, lifecycle and the update prompts, from the game's start.
 */
public class MergeCoreTest extends SdkTestBase
{
	@Test
	public void setupAndInitReachYsdkAndReplayTheQueuedLifecycle()
	{
		GameActivity game = initGame();
		// Each log entry becomes tag:msg, so the positions of the SDK's init entry and YSDK's
		// onResume entry can be compared.
		List<String> logs = ShadowLog.getLogs().stream().map(item -> item.tag + ":" + item.msg)
				.collect(Collectors.toList());
		// onResume was called before init, queued, and replayed to YSDK once YSDK was initialised
		assertTrue(logs.indexOf("YSDK:onResume") > logs.indexOf("MergeSDK:init:ysdk" + game));
		assertEquals("[init]", game.events.toString());
	}

	@Test
	public void missingPermissionsAreAskedForThenInitGoesOn()
	{
		// Denying this one permission makes the start ask for it instead of initialising.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		GameActivity game = startGame(new Intent());
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
		assertFalse(game.events.contains("init"));
		// A denial fed back into the permission fragment still lets init go on.
		game.getFragmentManager().findFragmentByTag("XPermission").onRequestPermissionsResult(0x5801,
				new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		waitFor(() -> game.events.contains("init"));
	}

	@Test
	public void serverRefusalReportsMinus10AndRetryInitsAgain()
	{
		// With no game listed, the server refuses init, and the game receives code -10 with the
		// server's message.
		server.games.clear();
		GameActivity game = startGame(new Intent());
		waitFor(() -> game.events.contains("-10:游戏不存在"));
		// startLogin before a successful init shows an error dialog that repeats the server's
		// message after a fixed prefix.
		sdk().startLogin();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未初始化成功:游戏不存在", shadowOf(error).getMessage().toString());
		// Listing 1001, GameActivity's app id, before clicking retry lets the second init succeed.
		server.games.add("1001");
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> game.events.contains("init"));
	}

	@Test
	public void authGameIsRefusedByTheLicenceCheck()
	{
		// IsAuthGame set in the meta-data makes init fail with -10, and no init callback follows.
		ConfigManager.getInstance().getMetaData(RuntimeEnvironment.getApplication()).putBoolean("IsAuthGame", true);
		GameActivity game = startGame(new Intent());
		waitFor(() -> game.events.contains("-10:鉴权失败"));
		assertFalse(game.events.contains("init"));
	}

	@Test
	public void loginThroughYsdkReachesTheGameOnce()
	{
		GameActivity game = initGame();
		sdk().startLogin();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginPortraitDialog);
		String userId = login(game);
		assertEquals(userId, sdk().getSdkToken().getUserID());
		// A second startLogin after a login reports code 90 to the game.
		sdk().startLogin();
		assertTrue(game.events.contains("90:用户已登录！"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeGameGetsTheLandscapeLoginDialog()
	{
		initGame();
		sdk().startLogin();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginLandscapeDialog);
	}

	@Test
	public void loginNotifiedBeforeStartLoginIsReplayedWithoutTheDialog() throws Exception
	{
		login(initGame());
		resetSdk(); // the game starts again: YSDK notifies its login record when it is created
		GameActivity game = initGame();
		Dialog before = ShadowDialog.getLatestDialog();
		// No new dialog appears; the login event comes from the record YSDK reported when the
		// restarted game was created.
		sdk().startLogin();
		waitFor(() -> event(game, "login:") != null);
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void ysdkLoginFlagsReachTheGameAsHandleLoginMapsThem() throws Exception
	{
		GameActivity game = initGame();
		sdk().startLogin();
		idle();
		// The listener is private, so reflection reads it from the YsdkSDK singleton and the test
		// calls it as YSDK would.
		Field field = YsdkSDK.class.getDeclaredField("mUserListener");
		field.setAccessible(true);
		UserListener listener = (UserListener) field.get(YsdkSDK.getInstance());
		// These five flags, in this order, give the seven events after init listed below, so some
		// flags reach the game as more than one callback. The exact list fixes both the codes and
		// the messages.
		for (int flag : new int[] {1001, 1002, 2000, 3101, 9999})
		{
			UserLoginRet ret = new UserLoginRet();
			ret.flag = flag;
			listener.OnLoginNotify(ret);
		}
		idle();
		assertEquals("[init, 40:用户取消授权，请重试, -30:登录失败., logout, -30:手机未安装微信，请安装后重试, "
				+ "-30:您的账号没有进行实名认证，请实名认证后重试, logout, logout]", game.events.toString());
	}

	@Test
	public void wakeUp3303AsksForTheAccountAndOtherFlagsLogOut()
	{
		// A wake-up carrying flag 3303 at start raises a choice dialog, and its neutral button
		// closes it without a logout event. A later wake-up with 3301 does log out.
		Intent intent = new Intent().putExtra("ysdk_wakeup_flag", 3303).putExtra("ysdk_wakeup_platform", 2);
		GameActivity game = startGame(intent);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("异账号提示", shadowOf(choice).getTitle().toString());
		choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertFalse(game.events.contains("logout"));
		sdk().onNewIntent(new Intent().putExtra("ysdk_wakeup_flag", 3301));
		waitFor(() -> game.events.contains("logout"));
	}

	@Test
	public void logoutReachesTheGameAndNeedsALogin()
	{
		GameActivity game = initGame();
		sdk().logout();
		// Logging out while not logged in reports -40 at once.
		assertTrue(game.events.contains("-40:用户未登录"));
		login(game);
		sdk().logout();
		waitFor(() -> game.events.contains("logout"));
		assertNull(sdk().getSdkToken());
	}

	@Test
	public void exitTellsTheGameAndShowsYsdkExitDialog()
	{
		GameActivity game = initGame();
		sdk().exit();
		// exit reports to the game synchronously, and YSDK's exit confirmation is then the latest
		// alert.
		assertTrue(game.events.contains("exit"));
		assertEquals("退出确认", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void lifecycleCallsReachYsdk()
	{
		GameActivity game = initGame();
		sdk().onPause(game);
		sdk().onStop(game);
		sdk().onRestart(game);
		// Request code 7 must appear in the logged onActivityResult call.
		sdk().onActivityResult(7, 0, null);
		sdk().onDestroy(game);
		for (String call : new String[] {"onPause", "onStop", "onRestart", "onActivityResult:7", "onDestroy"})
		{
			assertTrue(call, logged("YSDK", call));
		}
	}

	@Test
	public void forcedUpdateBlocksLoginAndOpensTheUrl()
	{
		// isUpdateGame 1 without isUpdate makes the update forced. Its UpdateDialog comes back on
		// startLogin after being dismissed, and its button opens updateURL.
		server.gameConfig.put("isUpdateGame", "1");
		server.gameConfig.put("updateURL", "http://127.0.0.1/game.apk");
		GameActivity game = initGame();
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(UpdateDialog.class, update.getClass());
		update.dismiss();
		sdk().startLogin();
		assertTrue(update.isShowing());
		click(update, "立即更新");
		assertEquals("http://127.0.0.1/game.apk", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void optionalUpdateShowsTheNotice()
	{
		server.gameConfig.put("isUpdateGame", "1");
		// Adding isUpdate 1 turns the same update into the optional notice dialog.
		server.gameConfig.put("isUpdate", "1");
		server.gameConfig.put("updateURL", "http://127.0.0.1/game.apk");
		initGame();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateNoticeDialog);
	}
}
