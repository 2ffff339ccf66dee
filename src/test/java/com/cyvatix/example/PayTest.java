/*
 * Payment tests for the merge SDK: each logs in through SdkTestBase, then calls pay or
 * requestOrder and waits for the game's event strings. The server's order state (markPaid,
 * balances, expireTokens) and the switches setNextRechargePaid and setNextPayPaid decide which
 * result comes back. They must be in place before the answer they govern arrives; markPaid usually
 * follows pay because it needs sdk().getOrderId(). Toasts, dialogs and log lines are read after
 * idle, so posted UI work has run.
 */
package com.cyvatix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;

import com.cyvatix.channel.ysdk.YsdkSDK;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.sdk.inner.net.HttpUtil;
import com.cyvatix.sdk.pay.inner.platform.PayPlatform;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Every pay path, against the stand-in server's orders and the billing stand-ins.
 */
public class PayTest extends SdkTestBase
{
	/**
	 * Full parameters for one item; price and ratio vary per test, and ratio 0 serves the error
	 * case.
	 */
	private static PayParams params(float price, int ratio)
	{
		PayParams params = new PayParams();
		params.setProductID("gold60");
		params.setProductName("元宝");
		params.setPrice(price);
		params.setBuyNum(1);
		params.setRatio(ratio);
		params.setOrderID("game-order-1");
		params.setRoleID("r1");
		params.setRoleName("勇者");
		params.setRoleLevel("3");
		params.setServerID("s1");
		params.setServerName("一区");
		params.setPayNotifyUrl("http://127.0.0.1/notify");
		return params;
	}

	/**
	 * The expected event may contain $order, which is replaced on each poll by the current order
	 * id, so it can name an order that pay only creates; idle afterwards lets toasts and dialogs
	 * settle.
	 */
	private static void payAndWait(GameActivity game, PayParams params, boolean isClientPay, String result)
	{
		sdk().pay(params, isClientPay);
		waitFor(() -> game.events.contains(result.replace("$order", sdk().getOrderId())));
		idle();
	}

	@Test
	public void clientPayRechargesThroughYsdkAndIsConfirmedByTheServer()
	{
		GameActivity game = initGame();
		login(game);
		YSDKApi.setNextRechargePaid();
		sdk().pay(params(6, 10), true);
		// The server must report the order paid before the pay event is awaited.
		server.markPaid(sdk().getOrderId());
		waitFor(() -> game.events.contains("pay:" + sdk().getOrderId()));
		idle();
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		game.events.clear();
		// No setNextRechargePaid comes before this pay, so the recharge is expected to fail with
		// -50; the list was cleared, so no pay event may appear.
		payAndWait(game, params(6, 10), true, "-50:支付失败");
		assertNull(event(game, "pay:"));
	}

	@Test
	public void balanceIsSpentWhenItCoversThePriceElseRecharged()
	{
		GameActivity game = initGame();
		// A balance of 1000 reads as 10.0 in the dialog texts below, which covers the price of 6,
		// so a confirm dialog is shown instead of a recharge.
		server.balances.put(login(game), 1000);
		sdk().pay(params(6, 10), true);
		server.markPaid(sdk().getOrderId());
		idle();
		click(ShadowDialog.getLatestDialog(), "确认支付");
		waitFor(() -> game.events.contains("pay:" + sdk().getOrderId()));
		idle();
		assertEquals("消费成功", ShadowToast.getTextOfLatestToast());
		server.balances.put(sdk().getUserId(), 1000);
		sdk().pay(params(8, 10), true);
		idle();
		// The same balance of 1000 reads as 10.0 against a price of 8.0.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额10.0元，本次支付8.0元"));
		click(ShadowDialog.getLatestDialog(), "取消");
		// Balance 100 reads as 1.0, below 6, so the dialog offers recharging; with no paid
		// recharge set, that ends in -50.
		server.balances.put(sdk().getUserId(), 100);
		sdk().pay(params(6, 10), true);
		idle();
		click(ShadowDialog.getLatestDialog(), "去充值");
		waitFor(() -> game.events.contains("-50:支付失败"));
		sdk().pay(params(6, 10), true);
		idle();
		// Cancelling the short-balance dialog instead reports 60.
		click(ShadowDialog.getLatestDialog(), "取消");
		assertTrue(game.events.contains("60:取消支付"));
		sdk().pay(params(12, 10), true);
		idle();
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足：余额1.0元，需支付12.0元"));
		// Cleared so that event() below can only match the login the new activity replays.
		game.events.clear();
		GameActivity next = startGame(new Intent());
		// The new activity replays YSDK's login, whose verify gives a new token: pay after it.
		waitFor(() -> event(game, "login:") != null);
		// The YSDK channel is pointed at the new activity, and the next dialog's base context must
		// then be that activity.
		YsdkSDK.getInstance().init(next);
		sdk().pay(params(12, 10), true);
		idle();
		assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		click(ShadowDialog.getLatestDialog(), "去充值");
		// The expected 120 equals price 12 times ratio 10.
		assertTrue(logged("YSDK", "recharge:1,120,"));
	}

	@Test
	public void mergeOrderFromTheGameServerFillsTheParamsAndPays() throws Exception
	{
		GameActivity game = initGame();
		login(game);
		Map<String, String> order = new HashMap<String, String>();
		order.put("productName", "月卡");
		order.put("money", "3000");
		order.put("nums", "1");
		// The order is made directly on the server's /game/mergeOrder endpoint, outside the SDK,
		// and its mergeOrderID is read from the data object of the JSON reply.
		String url = sdk().getSdkParams().getString("SERVER_URL") + "/game/mergeOrder";
		String mergeOrderId = new JSONObject(HttpUtil.post(url, order)).getJSONObject("data").getString("mergeOrderID");
		PayParams params = new PayParams();
		params.setMergeOrderID(mergeOrderId);
		params.setRatio(10);
		YSDKApi.setNextRechargePaid();
		server.markPaid(mergeOrderId);
		// Given only the merge order id, the SDK is expected to fill name and price from the
		// server: money 3000 becomes price 30.
		payAndWait(game, params, false, "pay:" + mergeOrderId);
		assertEquals("月卡", params.getProductName());
		assertEquals(30f, params.getPrice(), 0);
	}

	@Test
	public void requestOrderReturnsTheOrderAndEncryptDataQueriesIt()
	{
		login(initGame());
		PayParams params = params(6, 10);
		String orderId = sdk().requestOrder(params);
		assertEquals(sdk().getOrderId(), orderId);
		// requestOrder writes the extension back into the params it was given.
		assertEquals("{\"money\":0,\"turn\":\"0\"}", params.getExtension());
		// encryptData reports the order state: the unpaid text before markPaid, payResult 1 after.
		assertTrue(sdk().encryptData(orderId, 0).contains("订单未支付"));
		server.markPaid(orderId);
		assertTrue(sdk().encryptData(orderId, 0).contains("\"payResult\":1"));
	}

	@Test
	public void channel15PaysThroughThePaySdkAndQueriesTheOrderLater() throws Exception
	{
		server.gameConfig.put("paySdkChannelID", "10");
		GameActivity game = initGame();
		// channelCode is set to 15 after init, so pay goes to the pay SDK picked by
		// paySdkChannelID 10 from the config.
		setField(sdk(), "channelCode", "15");
		login(game);
		// Without setNextPayPaid the pay SDK answers unpaid and the game gets -50; the logged
		// price reads 6.0 because of the float 6.
		payAndWait(game, params(6, 10), true, "-50:支付失败");
		assertTrue(logged("PaySDK", "wdPay:6.0,元宝,"));
		PayPlatform.setNextPayPaid();
		sdk().pay(params(6, 10), true);
		server.markPaid(sdk().getOrderId());
		waitFor(() -> game.events.contains("pay:" + sdk().getOrderId()));
	}

	@Test
	public void ownPlatformLoginPaysThroughThePaySdk() throws Exception
	{
		server.gameConfig.put("sdkChannelID", "2");
		GameActivity game = initGame();
		platformLogin(game);
		PayPlatform.setNextPayPaid();
		// After platform login the pay goes to PayPlatform, whose log line carries the SDK's order
		// id.
		payAndWait(game, params(6, 10), true, "pay:$order");
		assertTrue(logged("PaySDK", "wdPay:6.0,元宝," + sdk().getOrderId()));
	}

	@Test
	public void payErrorPaths()
	{
		GameActivity game = initGame();
		// Not logged in yet, so the pay is refused with -40.
		sdk().pay(params(6, 10), true);
		assertTrue(game.events.contains("-40:用户未登录"));
		login(game);
		// Ratio 0 is refused by both pay and requestOrder, the server rejects the unknown merge
		// order G404, and expired tokens end in a token error followed by logout.
		sdk().pay(params(6, 0), true);
		sdk().requestOrder(params(6, 0));
		PayParams unknown = params(6, 10);
		unknown.setMergeOrderID("G404");
		sdk().pay(unknown, false);
		server.expireTokens();
		payAndWait(game, params(6, 10), true, "logout");
		// Index 3 skips the init, the not-logged-in error and the login event; the rest must come
		// in call order.
		assertEquals("[-40:ratio不能是0, -50:ratio不能是0, -50:订单不存在, -50:令牌校验失败, logout]",
				game.events.subList(3, game.events.size()).toString());
	}
}
