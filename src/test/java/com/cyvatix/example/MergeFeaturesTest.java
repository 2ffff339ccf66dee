/*
 * Feature tests for the merge SDK, driven through GameActivity. Each test starts from the fresh
 * singletons and server that SdkTestBase sets up. It then changes the server's config, the app
 * meta-data or a private field, before init or right after it. It acts through sdk() and waits on
 * the event strings the game records or on log lines. Values the SDK reads during init must be put
 * before initGame, and login state carries from step to step inside a test, so the order of calls
 * matters.
 */
package com.cyvatix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvatix.mergeSdk.merge.ConfigManager;
import com.cyvatix.mergeSdk.merge.SDKTools;
import com.cyvatix.mergeSdk.merge.login.LoginDialog;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.sdk.inner.ui.floatball.FloatBall;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;

/**
 * Emergency and saved-account login, the own-platform route, role data, share, platform pages and
 * float, events and ad tracking.
 */
public class MergeFeaturesTest extends SdkTestBase
{
	/**
	 * Returns the meta-data Bundle from ConfigManager; tests put flags in it before initGame so
	 * that the init which follows reads them.
	 */
	private static Bundle metaData()
	{
		return ConfigManager.getInstance().getMetaData(RuntimeEnvironment.getApplication());
	}

	/**
	 * Role data for submitExtraData with the given type and level strings; the fixed name 勇者 is
	 * what the server's role record and the CREATE_ROLE action are checked against.
	 */
	private static UserExtraData role(String type, String level)
	{
		UserExtraData data = new UserExtraData();
		data.setDataType(type);
		data.setRoleName("勇者");
		data.setRoleLevel(level);
		return data;
	}

	@Test
	public void emergencyLoginUsesTheAccountSavedByAnEarlierLogin() throws Exception
	{
		// The first login leaves an account behind, then resetSdk clears every SDK singleton, so
		// the account the emergency login finds can only come from what that login stored.
		login(initGame());
		resetSdk();
		// Put after resetSdk and before the second initGame, so only the second start runs with
		// the emergency flag.
		metaData().putBoolean("game_emergency", true);
		GameActivity game = initGame();
		sdk().startLogin();
		waitFor(() -> event(game, "login:") != null);
		// The logged-in username must equal what SDKTools.getStringKeyForValue gives for "user" on
		// the game.
		assertEquals(SDKTools.getStringKeyForValue(game, "user"), sdk().getSdkToken().getSdkUsername());
	}

	@Test
	public void emergencyLoginAsksForAnAccountAndReportsAWrongPassword()
	{
		// No earlier login in this test, so the emergency route has no saved account and is
		// expected to open a LoginDialog.
		metaData().putBoolean("game_emergency", true);
		GameActivity game = initGame();
		sdk().startLogin();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoginDialog);
		((TextView) find(dialog.getWindow().getDecorView(), "请输入账号")).setText("ysdk_nobody");
		((TextView) find(dialog.getWindow().getDecorView(), "请输入密码")).setText("wrong");
		// Fields are found by their hint texts; the server rejects the unknown account and the
		// game is expected to get code -60 with that message.
		click(dialog, "登录");
		waitFor(() -> game.events.contains("-60:msg:账号或密码错误"));
	}

	@Test
	public void channel15AccountFromInitLogsInByItself() throws Exception
	{
		// The server knows acc15 with pw15 and hands the same pair out in its game config with the
		// check flag on; no dialog is clicked, so the login must come from these values alone.
		server.passwords.put("acc15", "pw15");
		server.gameConfig.put("isCheckAccountPwd", "1");
		server.gameConfig.put("user", "acc15");
		server.gameConfig.put("pwd", "pw15");
		// Only create() runs here, unlike startGame, and channelCode is set right after, before
		// waitFor first runs the main looper, so work posted by init sees channel 15.
		GameActivity game = Robolectric.buildActivity(GameActivity.class).create().get();
		setField(sdk(), "channelCode", "15");
		waitFor(() -> event(game, "login:") != null);
		assertEquals("acc15", sdk().getSdkToken().getSdkUsername());
	}

	@Test
	public void ownPlatformRouteLogsInAndOutThroughThePlatform() throws Exception
	{
		// With sdkChannelID 2 in the game config, startLogin opens the platform's account screen
		// that platformLogin fills.
		server.gameConfig.put("sdkChannelID", "2");
		GameActivity game = initGame();
		platformLogin(game);
		assertEquals("gamer1", sdk().getSdkToken().getSdkUsername());
		// Each lifecycle call is expected to be passed on to the platform and logged under the
		// MergeSDK tag.
		sdk().onPause(game);
		sdk().onResume(game);
		sdk().onDestroy(game);
		for (String call : new String[] {"platform onPause", "platform onResume", "platform onDestroy"})
		{
			assertTrue(call, logged("MergeSDK", call));
		}
		sdk().logout();
		assertTrue(game.events.contains("logout"));
	}

	@Test
	public void roleDataGoesToServerAndChannelAndAWrongTokenLogsOut()
	{
		GameActivity game = initGame();
		// Before login the submit is refused with -40.
		sdk().submitExtraData(role("2", "1"));
		assertTrue(game.events.contains("-40:用户未登录"));
		String userId = login(game);
		sdk().submitExtraData(role("2", "1"));
		idle();
		// The server stores the role under the userId taken from the login event, once idle has
		// let the request's result run.
		assertEquals("勇者", server.role(userId).optString("roleName"));
		assertTrue(logged("MergeSDK", "submitExtendData ysdk"));
		// With the tokens expired, the next submit fails its token check and the SDK is expected
		// to log the game out.
		server.expireTokens();
		sdk().submitExtraData(role("4", "2"));
		waitFor(() -> game.events.contains("logout"));
	}

	@Test
	public void shareReachesTheCallbackYsdkRegistered()
	{
		initGame();
		ShareParams params = new ShareParams();
		params.setTitle("来玩");
		params.setUrl("http://127.0.0.1/share");
		sdk().share(params);
		idle();
		// The url given to share comes back as the passed-through data in the share result logged
		// under Share.
		assertTrue(logged("Share", "分享成功！  分享路径：QQ 透传信息：http://127.0.0.1/share"));
	}

	@Test
	public void platformPagesAndFloatOpen() throws Exception
	{
		initGame();
		// Method references keep each opener paired with the page type at the same index.
		Runnable[] opens = {sdk()::openUserCenter, sdk()::openForum, sdk()::openCustomerService};
		String[] types = {"user", "bbs", "service"};
		for (int i = 0; i < types.length; i++)
		{
			opens[i].run();
			idle();
			ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
			String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
			// No login happens in this test, so the session parameter at the end of each URL is
			// empty.
			assertTrue(url, url.endsWith("/platform/web?type=" + types[i] + "&session="));
		}
		// FloatBall's static instance is read by reflection; resetSdk has set it to null, so a
		// non-null value shows openSdkFloat created it.
		Field ball = FloatBall.class.getDeclaredField("instance");
		ball.setAccessible(true);
		sdk().openSdkFloat();
		assertNotNull(ball.get(null));
	}

	@Test
	public void eventsAndDataReachYsdk()
	{
		GameActivity game = initGame();
		sdk().reportEvent("level_up");
		sdk().sendData("sign-1");
		idle();
		// Both calls reach YSDK before any login, and sendData is checked again after login.
		assertTrue(logged("YSDK", "reportEvent:level_up"));
		assertTrue(logged("YSDK", "sendData:sign-1"));
		login(game);
		sdk().sendData("sign-2");
		idle();
		assertTrue(logged("YSDK", "sendData:sign-2"));
	}

	@Test
	public void adTrackingReportsTheGamesActions() throws Exception
	{
		// Both keys are put before init; the GDTAction class used here keeps actions only after
		// its init has run.
		metaData().putString("GDTActionSetId", "1110");
		metaData().putString("GDTSecretKey", "gdt-key");
		GameActivity game = initGame();
		login(game);
		sdk().submitExtraData(role("2", "1"));
		sdk().submitExtraData(role("4", "5"));
		PayParams params = new PayParams();
		params.setProductName("元宝");
		params.setPrice(6);
		params.setBuyNum(1);
		params.setRatio(10);
		// The next recharge is paid and the server marks the order paid, so the pay event arrives;
		// the price of 6 shows up as value 600 in the PURCHASE action.
		YSDKApi.setNextRechargePaid();
		sdk().pay(params, true);
		server.markPaid(sdk().getOrderId());
		waitFor(() -> event(game, "pay:") != null);
		// The account's creation date is moved to yesterday, so the login after logout is expected
		// to report START_APP with length_of_stay 1.
		server.created.put(SDKTools.getStringKeyForValue(game, "user"), LocalDate.now().minusDays(1));
		sdk().logout();
		idle();
		// event() returns the first match, so the old login event must go or the login below would
		// return at once.
		game.events.clear();
		login(game);
		String actions = String.join(";", GDTAction.getActions());
		for (String action : new String[] {"REGISTER", "CREATE_ROLE{\"role_name\":\"勇者\"}", "UPDATE_LEVEL{\"level\":5}",
				"COMPLETE_ORDER", "PURCHASE{\"value\":\"600\"", "START_APP{\"length_of_stay\":1}"})
		{
			assertTrue(action + " in " + actions, actions.contains(action));
		}
	}
}
