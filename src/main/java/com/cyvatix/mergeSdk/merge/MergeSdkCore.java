/*
 * Singleton that sits between the game and its login and payment back ends. It initialises against
 * the verification server, picks a login route, builds orders, routes payment and forwards
 * Activity lifecycle calls. Callers run setupSdk first (config, sdkBundle, plugins, channelCode),
 * then init with the Activity, which checks permissions and starts initSdk in the background.
 * Routing hinges on channelId from the init response and channelCode from config: channelId 2 with
 * channelCode other than "2" uses platformPlugin and payPlugin, and the other cases use
 * UserChannel, PayChannel or CyvaTixPaySDK. Lifecycle calls wait in pendingActions until
 * initialization.
 */
package com.cyvatix.mergeSdk.merge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.action.ActionQueue;
import com.cyvatix.mergeSdk.merge.action.PendingAction;
import com.cyvatix.mergeSdk.merge.channel.PayChannel;
import com.cyvatix.mergeSdk.merge.channel.ShareChannel;
import com.cyvatix.mergeSdk.merge.channel.UserChannel;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.login.LoginDialog;
import com.cyvatix.mergeSdk.merge.login.LoginInfo;
import com.cyvatix.mergeSdk.merge.param.OrderParams;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.SDKParams;
import com.cyvatix.mergeSdk.merge.param.ShareParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.cyvatix.mergeSdk.merge.permission.PermissionListener;
import com.cyvatix.mergeSdk.merge.permission.XPermission;
import com.cyvatix.mergeSdk.merge.plugin.PayPlugin;
import com.cyvatix.mergeSdk.merge.plugin.UserPlugin;
import com.cyvatix.mergeSdk.merge.utils.GDTUtil;
import com.cyvatix.mergeSdk.merge.verify.SDKToken;
import com.cyvatix.mergeSdk.merge.verify.VerifyApi;
import com.cyvatix.sdk.pay.CyvaTixPayListener;
import com.cyvatix.sdk.pay.CyvaTixPaySDK;
import com.cyvatix.sdk.pay.inner.base.LoginResult;
import com.cyvatix.sdk.pay.inner.platform.PayPlatform;
import com.cyvatix.sdk.permission.CyvaTixPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeSdkCore
{
	/**
	 * Background login request. Its single argument is the user/pwd JSON string built by
	 * autoLogin, and the resulting token goes to onLoginResult on the main thread.
	 */
	public class LoginTask extends AsyncTask<String, Void, SDKToken>
	{

		protected SDKToken doInBackground(String[] params)
		{
			try
			{
				// Pauses 500 ms before the request. An interrupt only prints the stack trace and
				// the request still runs.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();

			}

			return VerifyApi.login(params[0]);
		}

		protected void onPostExecute(SDKToken result)
		{

			onLoginResult(result);
		}

	}

	/**
	 * Created lazily by getInstance. The listener callbacks in startWdPay reach the core through
	 * this field.
	 */
	private static MergeSdkCore instance;

	/**
	 * Holds lifecycle actions that arrive before init succeeds. Each on* forwarder enqueues its
	 * action and flushes only once initialized is true.
	 */
	ActionQueue pendingActions;
	private UpdateNoticeDialog noticeDialog;

	/**
	 * "1" turns on account-and-password auto login. parseInitResponse (for channelCode "15") and
	 * onInitSuccess set it to "1", and doLogin resets it to "0".
	 */
	private String checkAccountPwd = "0";
	private boolean showLog = false;

	/**
	 * Merge channel read from the config key MERGE_CHANNEL, "2" when absent. It is compared as a
	 * string and parsed to an int in doLogin.
	 */
	private String channelCode;
	private Handler mainHandler;
	/**
	 * After parseInitResponse this holds the raw Base64 text from the init response. After an auto
	 * login, saveLoginInfo replaces it with decoded JSON, and prepareAndPay decodes it or not
	 * depending on autoLogin.
	 */
	private String extension;
	private String appId;
	private String appKey;
	/**
	 * Remembered credentials. They are filled from the init response, the login token extension or
	 * shared preferences, and sent by autoLogin.
	 */
	String user = "";
	String pwd = "";
	/**
	 * Set true only in onInitSuccess. notifyResult with code -10 sets it back to false, and almost
	 * every public entry point checks it first.
	 */
	private boolean initialized;

	String initErrorMessage = "SDK未初始化";

	/**
	 * Holds at most one listener, see addListener.
	 */
	private List<IListener> listeners;
	private boolean loggedIn;
	private String orderId = "";

	private LoginDialog emergencyLoginDialog;
	private String cpAppId = "";
	private String cpLoginKey = "";
	private String cpPayKey = "";

	private String gdtActionSetId = "";
	private String gdtSecretKey = "";

	/** 用来表示登陆之后返回的sdkchannelId **/
	private int sdkChannelId = 0;
	/** 用来表示充值时的channelId **/
	private int payChannelId = 0;
	private String subChannel;
	private String subChannelExtra;
	private String signature;
	private SDKParams sdkParams;
	private int isReg = 0;
	private int isNextDayLogin = 0;
	private String initResponse;
	private String userId = "0";
	private Bundle sdkBundle;
	/**
	 * True once doLogin has started a UserChannel login. payWithServer uses it to choose
	 * PayChannel over payPlugin.
	 */
	private boolean loginStarted;
	private UpdateDialog updateDialog;
	private String updateUrl;
	private String isUpdate;
	/**
	 * True while the session came from autoLogin. saveLoginInfo and prepareAndPay read it to
	 * decide how extension is stored and decoded, and onLogoutSuccess clears it.
	 */
	public boolean autoLogin = false;
	/**
	 * Set by parseInitResponse once an update URL is known. From then on startLogin only shows an
	 * update dialog and returns.
	 */
	public boolean showUpdate = false;
	private String sdkUserId = "0";
	private SDKToken sdkToken = null;
	/**
	 * Taken from the init response's sdkChannelID, or from channelCode in doLogin. The value 2
	 * together with channelCode not "2" selects the platform plugin route everywhere.
	 */
	private int channelId = 0;
	private String fallbackSubChannelId;
	private String subChannelId;
	private String sdkVersionCode = "4.0.9.3";
	private String userToken = "0";
	private Activity activity;
	public ArrayList<LoginInfo> loginList;

	private UserPlugin platformPlugin;

	private PayPlugin payPlugin;

	private String userName;

	private String platformLoginData;

	/**
	 * Only getInstance constructs the core. The handler is bound to the main looper, so
	 * runOnUiThread always posts to it.
	 */
	private MergeSdkCore()
	{
		initialized = false;
		loggedIn = false;
		loginStarted = false;
		listeners = new ArrayList<IListener>();
		pendingActions = new ActionQueue();
		mainHandler = new Handler(Looper.getMainLooper());

	}

	/**
	 * Sends the stored user and pwd to VerifyApi.login in the background. autoLogin is set true
	 * before the task starts, so saveLoginInfo and prepareAndPay, which run after the result, read
	 * the channel keys from the token extension.
	 */
	private void autoLogin()
	{
		LogUtil.d("autoLogin");
		JSONObject json = new JSONObject();

		try
		{
			json.put("user", user);
			json.put("pwd", pwd);

			autoLogin = true;
			new LoginTask().execute(json.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Emergency mode, read from the bundle, opens the local login dialog. Otherwise a UserChannel
	 * login is posted to the main thread, and the same runnable resets the three channel ids from
	 * channelCode: channelCode "15" sets all three to 15.
	 */
	private void doLogin()
	{
		LogUtil.d("doLogin start");
		if (sdkBundle.getBoolean("game_emergency", false))
		{
			showEmergencyLoginDialog();
		}
		else
		{
			// With "0", a later login failure is reported through notifyResult -60 rather than
			// only a toast.
			checkAccountPwd = "0";
			runOnUiThread(new Runnable()
			{
				public void run()
				{

					UserChannel.getInstance(activity)
							.login();
					loginStarted = true;
					channelId = Integer.parseInt(channelCode);

					sdkChannelId = Integer.parseInt(channelCode);
					payChannelId = Integer.parseInt(channelCode);
					// One meta-data value feeds all four sub-channel fields. When the key is
					// missing they all become "0", the same as in init.
					if (SDKTools.getMetaData(activity, "subChannelId") == null)
					{
						subChannelId = "0";
						subChannel = "0";
						fallbackSubChannelId = "0";
						subChannelExtra = "0";
					}
					else
					{
						subChannelExtra = SDKTools.getMetaData(activity, "subChannelId");
						subChannelId = SDKTools.getMetaData(activity, "subChannelId");
						subChannel = SDKTools.getMetaData(activity, "subChannelId");
						fallbackSubChannelId = SDKTools.getMetaData(activity, "subChannelId");
					}

				}
			});

		}
	}

	/**
	 * Returns the single shared core, creating it on the first call.
	 */
	public static MergeSdkCore getInstance()
	{
		if (null == instance)
		{
			instance = new MergeSdkCore();
		}
		return instance;
	}

	/**
	 * Retry reruns initSdk; exit finishes the Activity and ends the process with System.exit(0).
	 * The dialog is built on the Activity stored by init.
	 */
	private void showInitErrorDialog()
	{
		LogUtil.e("context:" + activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("错误");
		builder.setMessage("未初始化成功:" + initErrorMessage);
		builder.setCancelable(true);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				initSdk();
			}
		});

		builder.setNeutralButton("退出", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				activity.finish();
				System.exit(0);
			}
		});

		builder.show();
	}

	/**
	 * The platform route posts platformPlugin.login to the main thread; every other channel
	 * combination goes through doLogin.
	 */
	private void login()
	{
		LogUtil.d("login:" + channelId + channelCode);

		if (channelId == 2 && !"2".equals(channelCode))

		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{

					platformPlugin.login();

				}
			});

		}
		else
		{
			doLogin();
		}

	}

	/**
	 * The dialog is created once with the updateUrl current at that moment and then reused. The
	 * isShowing check keeps repeated calls from showing it twice.
	 */
	private void showUpdateDialog()
	{

		if (updateDialog == null)
		{
			updateDialog = new UpdateDialog(activity, updateUrl);
		}
		if (!updateDialog.isShowing())
		{
			updateDialog.show();
		}

	}

	/**
	 * Same create-once, show-if-hidden pattern for the emergency login dialog.
	 */
	private void showEmergencyLoginDialog()
	{

		if (emergencyLoginDialog == null)
		{
			emergencyLoginDialog = new LoginDialog(activity);
		}
		if (!emergencyLoginDialog.isShowing())
		{
			emergencyLoginDialog.show();
		}

	}

	private void showNoticeDialog()
	{

		if (noticeDialog == null)
		{
			noticeDialog = new UpdateNoticeDialog(activity, updateUrl);
		}
		if (!noticeDialog.isShowing())
		{
			noticeDialog.show();
		}
	}

	/**
	 * Pays through CyvaTixPaySDK. The amount string is buyNum times price built by string
	 * concatenation, so buyNum 2 and a float price of 6.0 give "12.0". The SDK is initialised with
	 * cpAppId and cpLoginKey before every payment. Because notifyResult treats -10 as an init
	 * failure, a -1 from this listener also clears initialized.
	 */
	public void startWdPay(final PayParams params, final String cpAppId, String cpLoginKey, String cpPayKey)
	{

		LogUtil.d("PayParams:" + params);
		final String price = "" + params.getBuyNum() * params.getPrice();
		String serverName = params.getServerName();
		String serverID = "" + params.getServerID();
		String userName = "" + params.getUserName();
		LogUtil.d("userName:" + userName);
		String roleName = params.getRoleName(); // 角色名称
		String roleID = params.getRoleID();// 角色ID
		String roleLevel = "" + params.getRoleLevel(); // 角色等级
		String productName = params.getProductName(); // 商品名称
		String productID = params.getProductID(); // 商品ID
		String orderid = params.getOrderID();
		String ext = params.getExtension();

		PayPlatform payApi = CyvaTixPaySDK.getInstance();
		payApi.wdInital(activity, cpAppId, cpLoginKey);
		payApi.wdSetListener(new CyvaTixPayListener()
		{
			@Override
			public void onResult(int code, String msg)
			{
				// Codes -4, -3, -2 and -1 map to -70, -50, -30 and -10; every other code passes
				// through unchanged.
				switch (code)
				{
					case -4:
						instance.notifyResult(-70, msg);
						break;
					case -3:
						instance.notifyResult(-50, msg);
						break;
					case -2:
						instance.notifyResult(-30, msg);
						break;
					case -1:
						instance.notifyResult(-10, msg);
						break;
					default:
						instance.notifyResult(code, msg);
						break;
				}
			}

			@Override
			public void onPayResult(String orderId)
			{
				// For channelCode "15" the order is queried again after 3 seconds; other channels
				// report success at once with an empty result. The callback's orderId argument is
				// not read here: getOrderId returns the field set when the order was built.
				if ("15".equals(channelCode))
				{
					// new Handler() binds to the looper of the thread delivering this callback, so
					// that thread must have a looper.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// Turns nested JSON strings into objects. {"data":"{\"a\":1}"} first
							// loses its backslashes; then "{ becomes { and }" becomes }, giving
							// {"data":{"a":1}}.
							String result = VerifyApi.queryOrder(getOrderId(), 0)
									.replaceAll("\\\\", "")
									.replaceAll("\"\\{", "\\{")
									.replaceAll("\\}\"", "\\}");
							try
							{
								JSONObject json = new JSONObject(result);
								int code = json.optInt("code", 0);
								// Code 1 passes the full response so onPayCallback can track the
								// purchase; any other code still reports success with an empty
								// result. A parse failure skips onPayCallback entirely.
								if (code == 1)
								{
									instance.onPayCallback(result, 0);
								}
								else
								{
									instance.onPayCallback("", 0);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

						}
					}, 3000);
				}
				else
				{
					instance.onPayCallback("", 0);
				}
			}

			@Override
			public void onIDVerification()
			{
				LogUtil.e("onIDVerification......");

			}

			@Override
			public void onLogout()
			{

			}

			@Override
			public void onEnterGameResult()
			{

			}

			@Override
			public void onLoginResult(LoginResult result)
			{

			}

			@Override
			public void onInit()
			{

			}
		});

		payApi.wdPay(price, userName, serverName, serverID, roleName, roleID, roleLevel, productName, productID,
				orderid, ext);
	}

	/**
	 * Posts the payment to the main thread. It uses PayChannel when doLogin started a channel
	 * login, otherwise payPlugin, which covers the platform route and auto logins.
	 */
	private void payWithServer(final PayParams params)
	{

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (loginStarted)
				{

					PayChannel.getInstance(activity)
							.pay(params);
				}
				else
				{
					payPlugin.pay(params);
				}
			}
		});

	}

	/**
	 * When the token extension contains "{", user and pwd are read from it. During an auto login
	 * it also takes the channel ids and the Base64 "param" block, which is decoded into extension
	 * and parsed for the cp keys. A missing cp key throws, and the catch then skips saving to
	 * preferences. Credentials are persisted only when user is non-empty.
	 */
	private void saveLoginInfo(SDKToken token)
	{
		String extension = token.getExtension();

		if (extension.contains("{"))
		{
			try
			{
				JSONObject json = new JSONObject(extension);
				user = json.optString("user", "");
				pwd = json.optString("pwd", "");
				if (autoLogin)
				{
					sdkChannelId = json.optInt("sdkChannelID", 0);
					fallbackSubChannelId = json.optString("subChannelId");
					this.extension = new String(Base64.decode(json.optString("param", ""), Base64.DEFAULT));
					JSONObject json2 = new JSONObject(this.extension);
					cpAppId = json2.getString("appid");
					cpLoginKey = json2.getString("cpLoginKey");
					cpPayKey = json2.getString("cpPayKey");
				}

				if (!TextUtils.isEmpty(user))
				{
					SDKTools.setSharePreferences(activity, "user", user);
					SDKTools.setSharePreferences(activity, "pwd", pwd);
					SDKTools.update_loginList(activity, loginList, user, pwd);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Merge order route: only the merge order id and the platform login data are sent. orderId is
	 * set here because pay later copies that field into params.
	 */
	private OrderParams buildMergeOrderParams(final PayParams params)
	{
		OrderParams orderParams = new OrderParams();
		orderParams.setMergeOrder(params.getMergeOrderID());
		orderId = params.getMergeOrderID();
		orderParams.setYsdkLoginData(platformLoginData);
		return orderParams;
	}

	/**
	 * Money fields are in cents: price 6 with buyNum 2 gives money 600 and total 1200. The uid is
	 * parsed from userId, which stays "0" until a successful login.
	 */
	private OrderParams buildOrderParams(final PayParams params)
	{
		OrderParams orderParams = new OrderParams();
		orderParams.setIsClientPay("1");
		orderParams.setUid(Integer.parseInt(userId));
		orderParams.setNums(params.getBuyNum());
		orderParams.setMoney(params.getPrice() * 100);
		orderParams.setTotal(params.getPrice() * params.getBuyNum() * 100);

		orderParams.setGameOrder(params.getOrderID());
		orderParams.setProductID(params.getProductID());
		orderParams.setProductName(params.getProductName());
		orderParams.setRoleID(params.getRoleID());
		orderParams.setRoleName(params.getRoleName());
		orderParams.setRoleLevel(params.getRoleLevel());
		orderParams.setServerID(params.getServerID());
		orderParams.setServerName(params.getServerName());
		orderParams.setNotifyUrl(params.getPayNotifyUrl());
		orderParams.setExtension(params.getExtension());
		orderParams.setYsdkLoginData(platformLoginData);
		orderParams.setPayLevel(params.getPayLevel());
		return orderParams;
	}

	/**
	 * Adds the user name and payChannelId to the params extension, then picks the pay route. The
	 * base extension is this.extension: decoded JSON after an auto login, Base64 text from the
	 * init response otherwise. A non-empty usExtension from the order response then replaces it.
	 */
	private void prepareAndPay(final PayParams params)
	{
		// Refreshes user, pwd and, for auto logins, the cp keys from the current token before they
		// are read below.
		saveLoginInfo(sdkToken);

		LogUtil.d("paySdkChannelID:" + params.getPrice());
		LogUtil.d("3:" + params.getUsExtension());
		try
		{
			String payExtension;
			if (autoLogin)
			{
				if (!TextUtils.isEmpty(extension))
				{
					JSONObject jsonObj = new JSONObject(extension);
					cpAppId = jsonObj.optString("appid");
					cpLoginKey = jsonObj.optString("cpLoginKey");
					cpPayKey = jsonObj.optString("cpPayKey");
					// The user name is appId, subChannelId and the SDK user id joined by
					// underscores, cut to 30 characters. "1001_0_abc" stays whole; a 40-character
					// join keeps its first 30.
					String user = appId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
					if (user.length() > 30)
					{
						userName = user.substring(0, 30);
					}
					else
					{
						userName = user;
					}

					jsonObj.put("userName", userName);

					jsonObj.put("payCooperation", payChannelId);
					params.setUserName(userName);
					payExtension = jsonObj.toString();
					params.setExtension(payExtension);
				}
			}
			else
			{
				// On this path extension still holds the init response's Base64 text. An empty
				// value decodes to an empty string and leaves params untouched.
				String extension = new String(Base64.decode(this.extension, Base64.DEFAULT));
				LogUtil.d("4:" + extension);
				if (!TextUtils.isEmpty(extension))
				{
					JSONObject jsonObj = new JSONObject(extension);
					cpAppId = jsonObj.optString("appid");
					cpLoginKey = jsonObj.optString("cpLoginKey");
					cpPayKey = jsonObj.optString("cpPayKey");
					// Platform route: the JSON gets the SDK username, or the SDK user id when the
					// username is empty. params receives the raw username even when it is empty.
					if (channelId == 2 && !"2".equals(channelCode))
					{
						String sdkUsername = sdkToken.getSdkUsername();
						String user;
						if (TextUtils.isEmpty(sdkUsername))
						{
							user = sdkToken.getSdkUserID();
						}
						else
						{
							user = sdkToken.getSdkUsername();
						}
						jsonObj.put("userName", user);

						jsonObj.put("payCooperation", payChannelId);
						params.setUserName(sdkUsername);
					}
					else
					{
						String user = appId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
						if (user.length() > 30)
						{
							userName = user.substring(0, 30);
						}
						else
						{
							userName = user;
						}

						jsonObj.put("userName", userName);

						jsonObj.put("payCooperation", payChannelId);
						params.setUserName(userName);
					}
					payExtension = jsonObj.toString();
					params.setExtension(payExtension);

				}

			}

			String us_extension = params.getUsExtension();
			LogUtil.d("5:" + us_extension);
			if (!TextUtils.isEmpty(us_extension))
			{
				String usPayExtension;
				// usExtension is plain JSON here, except for channelCode "15" with a pay channel
				// other than 15. In that case it is Base64 JSON that also carries the cp keys used
				// by startWdPay.
				if (payChannelId == 15 || !"15".equals(channelCode))
				{
					LogUtil.d("6:" + us_extension);
					JSONObject jsonObj = new JSONObject(us_extension);
					String sdkUsername = sdkToken.getSdkUsername();
					String user;
					if (TextUtils.isEmpty(sdkUsername))
					{
						user = sdkToken.getSdkUserID();
					}
					else
					{
						user = sdkToken.getSdkUsername();
					}
					jsonObj.put("userName", user);

					jsonObj.put("payCooperation", payChannelId);
					params.setUserName(sdkUsername);
					usPayExtension = jsonObj.toString();
				}
				else
				{
					String extensionString = new String(Base64.decode(us_extension, Base64.DEFAULT));
					JSONObject jsonObj = new JSONObject(extensionString);

					cpAppId = jsonObj.optString("appid");
					cpLoginKey = jsonObj.optString("cpLoginKey");
					cpPayKey = jsonObj.optString("cpPayKey");
					if (channelId == 2 && !"2".equals(channelCode))
					{
						String sdkUsername = sdkToken.getSdkUsername();
						String user;
						if (TextUtils.isEmpty(sdkUsername))
						{
							user = sdkToken.getSdkUserID();
						}
						else
						{
							user = sdkToken.getSdkUsername();
						}
						jsonObj.put("userName", user);

						jsonObj.put("payCooperation", payChannelId);
						params.setUserName(sdkUsername);

					}
					else
					{
						String user = appId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
						if (user.length() > 30)
						{
							userName = user.substring(0, 30);
						}
						else
						{
							userName = user;
						}

						jsonObj.put("userName", userName);

						jsonObj.put("payCooperation", payChannelId);
						params.setUserName(userName);
					}
					usPayExtension = jsonObj.toString();

				}

				params.setExtension(usPayExtension);

			}

			// This condition is the same one that selected the Base64 branch above, so cp keys
			// decoded there feed startWdPay directly.
			if (payChannelId != 15 && "15".equals(channelCode))
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						startWdPay(params, cpAppId, cpLoginKey, cpPayKey);
					}
				});
			}
			else
			{

				// In account-password mode, empty cp keys lead to server payment with usExtension
				// rebuilt. Any cp key present leads to a fresh extension holding only userName and
				// payCooperation, paid through CyvaTixPaySDK.
				if (TextUtils.equals(checkAccountPwd, "1"))
				{
					if (TextUtils.isEmpty(cpAppId) && TextUtils.isEmpty(cpLoginKey) && TextUtils.isEmpty(cpPayKey))
					{
						// us_extension is parsed here as plain JSON. When it is empty the parse
						// throws, and the catch below ends the payment without any callback.
						JSONObject jsonObj = new JSONObject(us_extension);
						String sdkUsername = sdkToken.getSdkUsername();
						String user;
						if (TextUtils.isEmpty(sdkUsername))
						{
							user = sdkToken.getSdkUserID();
						}
						else
						{
							user = sdkToken.getSdkUsername();
						}
						jsonObj.put("userName", user);

						jsonObj.put("payCooperation", payChannelId);
						params.setUserName(sdkUsername);

						params.setExtension(jsonObj.toString());
						payWithServer(params);

					}
					else
					{
						JSONObject jsonObj = new JSONObject();
						if (channelId == 2 && !"2".equals(channelCode))
						{
							String sdkUsername = sdkToken.getSdkUsername();
							String user;
							if (TextUtils.isEmpty(sdkUsername))
							{
								user = sdkToken.getSdkUserID();
							}
							else
							{
								user = sdkToken.getSdkUsername();
							}
							jsonObj.put("userName", user);

							jsonObj.put("payCooperation", payChannelId);
							params.setUserName(sdkUsername);

						}
						else
						{
							String user = appId + "_" + subChannelId + "_" + sdkToken.getSdkUserID();
							if (user.length() > 30)
							{
								userName = user.substring(0, 30);
							}
							else
							{
								userName = user;
							}

							jsonObj.put("userName", userName);

							jsonObj.put("payCooperation", payChannelId);
							params.setUserName(userName);
						}

						params.setExtension(jsonObj.toString());
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								startWdPay(params, cpAppId, cpLoginKey, cpPayKey);
							}
						});
					}

				}
				else
				{
					payWithServer(params);
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Any non-zero code counts as success; an empty result, a missing code (optInt default 0) or
	 * unparsable text counts as failure. Whenever the JSON parses, msg is stored in
	 * initErrorMessage, so an empty msg leaves an empty error text for the retry dialog.
	 */
	private boolean checkInitResult(String result)
	{
		if (!TextUtils.isEmpty(result))
		{
			boolean isInitSuc = false;
			try
			{
				JSONObject json = new JSONObject(result);
				int state = json.optInt("code", 0);
				initErrorMessage = json.optString("msg");
				if (state == 0)
				{
					isInitSuc = false;
				}
				else
				{
					isInitSuc = true;

				}
			}
			catch (JSONException e)
			{

				e.printStackTrace();
				// an unparsable response counts as a failed init
				isInitSuc = false;
			}

			return isInitSuc;

		}
		return false;
	}

	/**
	 * Applies an init response with code 1: channel ids, sub-channel values, extension, update
	 * flags, remembered credentials and tracking setup, then shows an update dialog if a URL is
	 * known. Any other code changes nothing. A code of 2, which passes checkInitResult, returns
	 * the current channelId untouched.
	 */
	private int parseInitResponse(String result)
	{

		result = result.replaceAll("\\\\", "")
				.replaceAll("\"\\{", "\\{")
				.replaceAll("\\}\"", "\\}");
		try
		{
			JSONObject json = new JSONObject(result);
			int state = json.optInt("code", 0);

			if (state == 1)
			{
				JSONObject loginData = json.optJSONObject("data");
				channelId = loginData.optInt("sdkChannelID", 0);
				subChannelExtra = loginData.optString("subChannelId");

				LogUtil.d("subChannel:" + subChannelExtra);
				subChannel = loginData.optString("subChannelId");
				sdkChannelId = loginData.optInt("sdkChannelID", 0);
				payChannelId = loginData.optInt("sdkChannelID", 0);
				fallbackSubChannelId = loginData.optString("subChannelId");
				extension = loginData.optString("extension");
				if ("15".equals(channelCode))
				{
					// isCheckAccountPwd is honoured only for channelCode "15"; other channels keep
					// "0".
					checkAccountPwd = loginData.optString("isCheckAccountPwd", "0");
				}
				isUpdate = loginData.optString("isUpdate", "");
				String isUpdateGame = loginData.optString("isUpdateGame", "");

				// updateURL is decoded only when isUpdateGame is "1". A non-empty updateUrl from
				// this or an earlier parse sets showUpdate.
				if ("1".equals(isUpdateGame))
				{
					updateUrl = new String(Base64.decode(loginData.optString("updateURL", ""), Base64.DEFAULT));
				}

				user = loginData.optString("user", "");
				pwd = loginData.optString("pwd", "");

				if (!TextUtils.isEmpty(user))
				{
					SDKTools.update_loginList(activity, loginList, user, pwd);
				}

				// Tracking is set up only when both meta-data keys read in init are non-empty.
				if (!TextUtils.isEmpty(gdtActionSetId) && !TextUtils.isEmpty(gdtSecretKey))
				{
					LogUtil.d("gdtActionSetId:" + gdtActionSetId);
					GDTUtil.getInstance()
							.init(activity, gdtActionSetId, gdtSecretKey);
				}

				String adExtension = loginData.optString("adExtension");
				if (!TextUtils.isEmpty(adExtension))
				{
					adExtension = new String(Base64.decode(adExtension, Base64.DEFAULT));
				}
				if (!TextUtils.isEmpty(updateUrl))
				{
					showUpdate = true;
				}
				if (showUpdate)
				{
					// isUpdate "1" shows the notice dialog; any other value shows the update
					// dialog.
					if ("1".equals(isUpdate))
					{
						showNoticeDialog();
					}
					else
					{
						showUpdateDialog();
					}

				}

			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return channelId;
	}

	// 初始化平台插件
	public void initPlugins()
	{
		// UserChannel and PayChannel are always initialised, the two plugins only on the platform
		// route. Any exception is printed and swallowed, so a failure skips the remaining inits.
		try
		{
			UserChannel.getInstance(activity)
					.init(activity);
			PayChannel.getInstance(activity)
					.init(activity);
			if (channelId == 2 && !"2".equals(channelCode))

			{
				LogUtil.i("initPlg......");
				this.platformPlugin.init(activity);
				this.payPlugin.init(activity);

			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	/**
	 * While initialized is false, this waits one second and runs VerifyApi.init in the background.
	 * Failure reports -10 through notifyResult. Success stores the response, applies it and
	 * initialises the plugins, but leaves initialized false; only onInitSuccess sets it.
	 */
	@SuppressLint("StaticFieldLeak")
	public void initSdk()
	{

		LogUtil.d("GameVersion:" + getGameVersion());
		LogUtil.d("initSDK:" + initialized);
		if (!initialized)
		{
			new AsyncTask<Object, Object, String>()
			{

				protected String doInBackground(Object[] params)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					return VerifyApi.init();
				}

				protected void onPostExecute(String result)
				{
					if (!checkInitResult(result))
					{
						LogUtil.e("init faile." + initErrorMessage);
						initialized = false;
						notifyResult(-10, initErrorMessage);
					}
					else
					{
						initResponse = result;
						// Each assignment reruns the whole parse with its side effects, and all
						// three fields receive the same sdkChannelID.
						channelId = parseInitResponse(result);
						payChannelId = parseInitResponse(result);
						sdkChannelId = parseInitResponse(result);
						initPlugins();
					}

				}
			}.execute();

		}

	}

	public boolean isAutoLogin()
	{
		return autoLogin;
	}

	public boolean isShowLog()
	{
		return showLog;
	}

	public void checkPermissionsAndInit()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			// If sdk version earlier than M, then request permissions is not required
			LogUtil.d("onRationale:initSDK");
			initSdk();
		}
		else
		{
			// If sdk version is higher or equal to M, then request permissions is required
			String[] permissions = new String[] {
					"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"
			};
			// CyvaTixPermission only checks the permissions; XPermission requests them when any is
			// missing.
			boolean hasPermissions = CyvaTixPermission.isHasPermission(activity, permissions);

			LogUtil.d("hasPermissions:" + hasPermissions);

			if (hasPermissions)
			{
				initSdk();
			}
			else
			{
				new XPermission(activity).permissions(permissions)
						.request(new PermissionListener()
						{
							@Override
							public void onSucceed()
							{
								// Request permissions successfully
								initSdk();
							}

							@Override
							public void onFailed()
							{
								// Failed to request permissions
								initSdk();
							}

							@Override
							public void onNoRequest()
							{
								// No requests for permissions
								initSdk();
							}
						});
			}
		}
	}

	/**
	 * Checks run in order. A pending update shows its dialog and stops; no init shows the error
	 * dialog; an existing login answers 90. Otherwise emergency or account-password mode try
	 * stored credentials through autoLogin, falling back to the emergency dialog or login(). The
	 * platform route always calls platformPlugin.login.
	 */
	public void startLogin()
	{
		LogUtil.d("login start");

		if (showUpdate)
		{
			if ("1".equals(isUpdate))
			{
				showNoticeDialog();
			}
			else
			{
				showUpdateDialog();
			}
			return;
		}

		if (!initialized)
		{
			showInitErrorDialog();
		}
		else if (loggedIn && sdkToken != null)
		{
			notifyResult(90, "用户已登录！");
		}
		else
		{
			// Emergency mode comes from the bundle's game_emergency flag.
			if (sdkBundle.getBoolean("game_emergency", false))
			{
				if (channelId == 2 && !"2".equals(channelCode))

				{
					LogUtil.d("pUser6kw.login");
					runOnUiThread(new Runnable()
					{
						public void run()
						{

							platformPlugin.login();

						}
					});

				}
				else
				{
					// The field wins over shared preferences, which are read only when user is
					// empty.
					if (TextUtils.isEmpty(user))
					{
						user = SDKTools.getStringKeyForValue(activity, "user");
						pwd = SDKTools.getStringKeyForValue(activity, "pwd");
					}
					if (TextUtils.isEmpty(user))
					{
						showEmergencyLoginDialog();
					}
					else
					{
						autoLogin();
					}
				}
			}
			else
			{
				LogUtil.d("isCheckAccountPwd:" + checkAccountPwd);
				// Only "1" tries stored credentials; any other value leaves the route to login().
				if ("1".equals(checkAccountPwd))
				{
					if (channelId == 2 && !"2".equals(channelCode))

					{
						LogUtil.d("pUser6kw.login");
						runOnUiThread(new Runnable()
						{
							public void run()
							{

								platformPlugin.login();

							}
						});

					}
					else
					{
						if (TextUtils.isEmpty(user))
						{
							user = SDKTools.getStringKeyForValue(activity, "user");
							pwd = SDKTools.getStringKeyForValue(activity, "pwd");
						}
						if (TextUtils.isEmpty(user))
						{
							login();
						}
						else
						{
							autoLogin();
						}
					}
				}
				else
				{
					login();
				}

			}

		}
	}

	/**
	 * Needs init and a login, otherwise -40 is reported. Both checkAccountPwd branches act alike:
	 * the platform route calls platformPlugin.logout on the calling thread, and other routes post
	 * UserChannel.logout. Login state is cleared later in onLogoutSuccess.
	 */
	public void logout()
	{

		LogUtil.d("logout start");
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else if (!loggedIn)
		{
			notifyResult(-40, "用户未登录");
		}
		else
		{
			if ("1".equals(checkAccountPwd))
			{

				if (channelId == 2 && !"2".equals(channelCode))
				{
					LogUtil.d("dengchu ");
					platformPlugin.logout();
				}
				else
				{

					runOnUiThread(new Runnable()
					{
						public void run()
						{
							UserChannel.getInstance(activity)
									.logout();
						}
					});

				}

			}
			else
			{
				if (channelId == 2 && !"2".equals(channelCode))
				{
					platformPlugin.logout();
				}
				else
				{

					runOnUiThread(new Runnable()
					{
						public void run()
						{
							UserChannel.getInstance(activity)
									.logout();
						}
					});

				}

			}

		}
	}

	/**
	 * Listeners hear onExit before the channel exit runs.
	 */
	public void exit()
	{
		for (IListener listener : listeners)
		{
			listener.onExit();
		}
		UserChannel.getInstance(activity)
				.exit();
	}

	/**
	 * Queued lifecycle actions are flushed, then initialized is set and listeners get onInit. If
	 * an update is pending its dialog is shown. Otherwise, for channelCode "15" in
	 * account-password mode with stored credentials, the credentials are saved and auto login runs
	 * after one second.
	 */
	public void onInitSuccess()
	{
		pendingActions.flush();
		initialized = true;
		for (IListener listener : listeners)
		{
			listener.onInit();
			LogUtil.e("init success!!!");
		}

		LogUtil.d("isShowUpdateDialog:" + showUpdate);
		if (showUpdate)
		{
			if ("1".equals(isUpdate))
			{
				showNoticeDialog();
			}
			else
			{
				showUpdateDialog();
			}

		}
		else
		{

			// channelId != 2 keeps the platform route out, and both user and pwd must be
			// non-empty.
			if (channelId != 2 && TextUtils.equals(
					checkAccountPwd, "1") && TextUtils.equals(channelCode, "15")
					&& !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd))
			{

				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{

						SDKTools.setSharePreferences(activity, "user", user);
						SDKTools.setSharePreferences(activity, "pwd", pwd);
						checkAccountPwd = "1";
						autoLogin();
					}
				}, 1000);

			}

		}
	}

	/**
	 * Posts doLogin to the main looper after 500 ms.
	 */
	public void delayedLogin()
	{
		mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				doLogin();

			}
		}, 500);
	}

	/**
	 * Clears the token, login flags and autoLogin, shows a toast, then notifies the listener.
	 */
	public void onLogoutSuccess()
	{
		loggedIn = false;

		sdkToken = null;
		loginStarted = false;
		autoLogin = false;
		showToast("登出成功");
		for (IListener listener : listeners)
		{
			listener.onLogout();
		}
	}

	/**
	 * Guards on init and posts the UserChannel call to the main thread; openForum and
	 * openCustomerService follow the same shape.
	 */
	public void openUserCenter()
	{
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{

			runOnUiThread(new Runnable()
			{
				public void run()
				{

					UserChannel.getInstance(activity)
							.openUserCenter();
				}
			});

		}

	}

	public void openForum()
	{
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{

			runOnUiThread(new Runnable()
			{
				public void run()
				{

					UserChannel.getInstance(activity)
							.openForum();
				}
			});

		}

	}

	public void openCustomerService()
	{
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{

			runOnUiThread(new Runnable()
			{
				public void run()
				{

					UserChannel.getInstance(activity)
							.openCustomerService();
				}
			});

		}

	}

	/**
	 * Unlike the other open calls, this has no init check and runs on the calling thread.
	 */
	public void openSdkFloat()
	{

		UserChannel.getInstance(activity)
				.openFloat();
	}

	public String getInitResponse()
	{
		return this.initResponse;
	}

	/**
	 * Creates the order synchronously on the calling thread and overwrites its uid from userId.
	 * When not initialised it shows the error dialog and returns null.
	 */
	public String requestSignature(OrderParams orderParams)
	{
		String result = null;
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{
			orderParams.setUid(Integer.parseInt(userId));
			signature = VerifyApi.createOrder(orderParams);
			result = signature;
		}

		return result;
	}

	/**
	 * Returns the server order id and puts usExtension into the params extension. Every failure
	 * returns "" after reporting -40 or -50, except an unparsable response, which only logs.
	 */
	public String requestOrder(final PayParams params)
	{
		String orderResult = "";
		String orderID = "";
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else if (!loggedIn)
		{
			notifyResult(-40, "用户未登录");
		}
		else if (params.getRatio() == 0)
		{
			notifyResult(-50, "ratio不能是0");
		}
		else
		{
			// Any non-zero ratio, such as 5, becomes 10. Ratio does not enter buildOrderParams'
			// money fields.
			if (params.getRatio() != 10)
			{
				params.setRatio(10);
			}
			orderResult = requestSignature(buildOrderParams(params));

			if (orderResult == null)
			{
				LogUtil.e("获取订单失败,result:" + orderResult);
				notifyResult(-50, "获取订单失败,result:" + orderResult);

			}
			else
			{
				try
				{
					JSONObject json = new JSONObject(orderResult);
					JSONObject jdata = json.optJSONObject("data");
					int state = json.optInt("code", 0);
					if (state == 1)
					{
						LogUtil.e("获取订单成功,result:" + orderResult);
						// The orderId field and the returned local get the same value, so
						// getOrderId and later pay callbacks report this order.
						orderID = orderId = jdata.optString("orderID");
						String usExtension = jdata.optString("usExtension");
						params.setOrderID(orderId);
						params.setExtension(usExtension);
						return orderID;
					}
					else
					{
						String errMsg = json.optString("msg", "获取订单失败");
						notifyResult(-50, "获取订单失败");
						LogUtil.e("获取订单失败. state = " + state + "; msg = "
								+ errMsg);
					}
				}
				catch (JSONException e)
				{
					LogUtil.e("获取订单异常,result:" + orderResult);
					e.printStackTrace();
				}
			}
		}
		return orderID;
	}

	public String encryptData(String text, int isCheckAccountPwd)
	{

		return VerifyApi.queryOrder(text, isCheckAccountPwd);
	}

	/**
	 * Lifecycle forwarders share one shape: wrap the UserChannel call in a PendingAction, enqueue
	 * it, and flush only when initialized, so calls made earlier wait for onInitSuccess. This one
	 * is dropped entirely while no Activity is set.
	 */
	public void onActivityResult(final int requestCode,
								 final int resultCode, final Intent data)
	{
		if (activity != null)
		{
			pendingActions.enqueue(new PendingAction()
			{
				@Override
				public void execute()
				{
					LogUtil.d("onActivityResult!!!");
					UserChannel.getInstance(activity)
							.onActivityResult(requestCode, resultCode, data);
				}
			});
			if (initialized)
			{
				pendingActions.flush();
			}
		}
	}

	/**
	 * Every result is toasted before the listener sees it. Code -10 also marks the SDK
	 * uninitialised and stores the message for the retry dialog.
	 */
	public void notifyResult(int code, String message)
	{

		showToast(message);
		if (code == -10)
		{

			initialized = false;
			initErrorMessage = message;
			LogUtil.e("init faile!!!" + initErrorMessage);
		}
		for (IListener listener : listeners)
		{
			listener.onResult(code, message);
		}
	}

	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
										   final int[] grantResults)
	{
		pendingActions.enqueue(new PendingAction()
		{
			@Override
			public void execute()
			{
				LogUtil.d("wdonRequestPermissionsResult!!!");
				UserChannel.getInstance(activity)
						.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	/**
	 * Only queues UserChannel.onCreate; init calls it with the Activity it has just stored.
	 */
	public void onCreate(final Activity activity)
	{
		Log.d("MergeSDK", "onCreate:" + activity);

		pendingActions.enqueue(new PendingAction()
		{

			@Override
			public void execute()
			{
				LogUtil.d("onCreate!!!");
				UserChannel.getInstance(activity)
						.onCreate(activity);

			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	/**
	 * Requires setupSdk first, because sdkBundle is read here. A second, different Activity
	 * finishes the held one before replacing it. Sub-channel values and tracking keys are read
	 * from meta-data before the permission check starts initSdk.
	 */
	public void init(Activity context, Boolean isLog)
	{
		if (this.activity != null && !this.activity.equals(context))
		{
			Log.d("MergeSDK", "Warning!Reduplicate game activity was detected.Activity will finish immediately!");
			this.activity.finish();
		}
		this.activity = context;
		onCreate(activity);

		loginList = SDKTools.getLoginListFromSharePreferences(activity);

		// SHOW_LOG in the bundle overrides the isLog argument.
		showLog = sdkBundle.getBoolean("SHOW_LOG", isLog);
		if (SDKTools.getMetaData(activity, "subChannelId") == null)
		{
			subChannelId = "0";
			subChannel = "0";
			fallbackSubChannelId = "0";
			subChannelExtra = "0";
		}
		else
		{

			subChannelId = SDKTools.getMetaData(activity, "subChannelId");
			subChannel = SDKTools.getMetaData(activity, "subChannelId");
			fallbackSubChannelId = SDKTools.getMetaData(activity, "subChannelId");
			subChannelExtra = SDKTools.getMetaData(activity, "subChannelId");
		}
		gdtActionSetId = SDKTools.getMetaData(activity, "GDTActionSetId");
		gdtSecretKey = SDKTools.getMetaData(activity, "GDTSecretKey");
		Log.e("MergeSDK", "" + showLog);
		this.checkPermissionsAndInit();
	}

	/**
	 * Must run before init: it loads config, sets channelCode through setDeveloperInfo and fills
	 * sdkBundle. context is cast to Activity for the plugins, so a non-Activity context throws
	 * ClassCastException.
	 */
	public void setupSdk(Context context, String appId, String appKey)
	{
		ConfigManager.getInstance()
				.loadConfig(context);
		this.sdkParams = ConfigManager.getInstance()
				.getSdkParams(context);
		this.setDeveloperInfo(appId, appKey, sdkParams);
		this.sdkBundle = ConfigManager.getInstance()
				.getMetaData(context);

		platformPlugin = new UserPlugin((Activity) context);
		payPlugin = new PayPlugin((Activity) context);
	}

	public void onNewIntent(final Intent intent)
	{
		if (activity != null)
		{
			pendingActions.enqueue(new PendingAction()
			{
				@Override
				public void execute()
				{
					LogUtil.d("onNewIntent!!!");
					UserChannel.getInstance(activity)
							.onNewIntent(intent);

				}
			});
			if (initialized)
			{
				pendingActions.flush();
			}
		}
	}

	public void onConfigurationChanged(final Configuration newConfig)
	{
		pendingActions.enqueue(new PendingAction()
		{
			@Override
			public void execute()
			{
				LogUtil.d("wdonConfigurationChanged!!!");
				UserChannel.getInstance(activity)
						.onConfigurationChanged(newConfig);
			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	public void onSaveInstanceState(final Bundle outState)
	{
		pendingActions.enqueue(new PendingAction()
		{
			@Override
			public void execute()
			{
				LogUtil.d("wdonSaveInstanceState!!!");
				UserChannel.getInstance(activity)
						.onSaveInstanceState(outState);
			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	/**
	 * Keeps at most one listener. Once one is registered, every later call is ignored, as are null
	 * and duplicates.
	 */
	public void addListener(IListener listener)
	{
		if (!listeners.contains(listener) && listeners.size() == 0 && listener != null)
		{
			listeners.add(listener);
		}
	}

	/*
	 * @param params 支付参数
	 * 
	 * @param isClientPay true: order created from the pay params, false: order created from the merge order id
	 */
	public void pay(final PayParams params, boolean isClientPay)
	{

		// Checks init, login and ratio, then fetches an order from the server. Only a code 1
		// response reaches prepareAndPay; every failure notifies and returns.
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else if (!loggedIn)
		{
			notifyResult(-40, "用户未登录");
		}
		else if (params.getRatio() == 0)
		{
			notifyResult(-40, "ratio不能是0");
		}
		else
		{
			String orderResult;
			if (!isClientPay)
			{
				// Merge route: the server returns the whole order, so params is rebuilt from it
				// and ratio is set to 10.
				orderResult = requestSignatureSecure(buildMergeOrderParams(params));
				if (orderResult == null)
				{
					LogUtil.e("获取订单失败,result:" + orderResult);
					notifyResult(-50, "获取订单失败,result:" + orderResult);
					return;
				}
				else
				{
					try
					{
						JSONObject json = new JSONObject(orderResult);
						JSONObject jdata = json.optJSONObject("data");
						int state = json.optInt("code", 0);
						if (state == 1)
						{

							LogUtil.e("获取订单成功,result:" + orderResult);

							String extension = jdata.optString("extension");

							// orderId was set by buildMergeOrderParams from the merge order id.
							params.setOrderID(orderId);
							LogUtil.d("orderID: " + orderId);
							params.setExtension(extension);

							params.setProductID(jdata.optString("productID"));
							params.setProductName(jdata.optString("productName"));
							// money is text in cents, so "1200" becomes 12.0; nums must be an
							// integer string or parseInt throws.
							params.setPrice(Float.parseFloat(jdata.optString("money")) / 100);
							params.setBuyNum(Integer.parseInt(jdata.optString("nums")));
							params.setRoleID(jdata.optString("roleID"));
							params.setRoleName(jdata.optString("roleName"));
							params.setRoleLevel(jdata.optString("roleLevel"));
							params.setServerID(jdata.optString("serverID"));
							params.setServerName(jdata.optString("serverName"));
							params.setRatio(10);
							payChannelId = jdata.optInt("sdkChannelID", 0);

							subChannel = jdata.optString("subChannelId");
							params.setUsExtension(jdata.optString("usExtension"));
							params.setPayLevel(jdata.optString("payLevel"));
							params.setPayNotifyUrl(new String(
									Base64.decode(jdata.optString("notifyUrl"), Base64.DEFAULT)));
							GDTUtil.getInstance()
									.trackCheckout(
											params.getProductName(), params.getProductName(), params.getProductID(),
											params.getBuyNum(), params.getProductName(), true);

						}
						else
						{
							String errMsg;
							if (!TextUtils.isEmpty(json.optString("msg")))
							{
								notifyResult(-50, json.optString("msg"));
								errMsg = json.optString("msg");
								// A msg equal to the token-failure text also logs the user out
								// before returning.
								if ("令牌校验失败".equals(errMsg))
								{
									logout();
								}
							}
							else
							{

								errMsg = json.optString("msg", "获取订单失败");
								notifyResult(-50, "获取订单失败");
							}
							LogUtil.e("获取订单失败. state = " + state + "; msg = "
									+ errMsg);
							return;
						}
					}
					catch (JSONException e)
					{
						LogUtil.e("获取订单异常,result:" + orderResult);
						e.printStackTrace();
						return;
					}
				}
			}
			else
			{
				// Client route: the order is built from params, and only ids, extension,
				// usExtension and the notify URL come back.
				orderResult = requestSignature(buildOrderParams(params));

				if (orderResult == null)
				{
					LogUtil.e("获取订单失败,result:" + orderResult);
					notifyResult(-50, "获取订单失败,result:" + orderResult);
					return;
				}
				else
				{
					try
					{
						JSONObject json = new JSONObject(orderResult);
						JSONObject jdata = json.optJSONObject("data");
						int state = json.optInt("code", 0);
						if (state == 1)
						{

							LogUtil.e("获取订单成功,result:" + orderResult);
							orderId = jdata.optString("orderID");
							String extension = jdata.optString("extension");
							params.setOrderID(orderId);
							params.setExtension(extension);
							params.setUsExtension(jdata.optString("usExtension"));
							payChannelId = jdata.optInt("sdkChannelID", 0);

							subChannel = jdata.optString("subChannelId");
							params.setPayNotifyUrl(new String(
									Base64.decode(jdata.optString("notifyUrl"), Base64.DEFAULT)));
							GDTUtil.getInstance()
									.trackCheckout(
											params.getProductName(), params.getProductName(), params.getProductID(),
											params.getBuyNum(), params.getProductName(), true);
						}
						else
						{
							String errMsg;
							if (!TextUtils.isEmpty(json.optString("msg")))
							{
								notifyResult(-50, json.optString("msg"));
								errMsg = json.optString("msg");
								if ("令牌校验失败".equals(errMsg))
								{
									logout();
								}
							}
							else
							{

								errMsg = json.optString("msg", "获取订单失败");
								notifyResult(-50, "获取订单失败");
							}
							LogUtil.e("获取订单失败. state = " + state + "; msg = "
									+ errMsg);
							return;
						}
					}
					catch (JSONException e)
					{
						LogUtil.e("获取订单异常,result:" + orderResult);
						e.printStackTrace();
						return;
					}
				}
			}
			// Reached only after a code 1 order response on either route.
			prepareAndPay(params);
		}
	}

	public void share(final ShareParams params)
	{
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{

			runOnUiThread(new Runnable()
			{
				public void run()
				{

					ShareChannel.getInstance()
							.share(params);
				}
			});

		}

	}

	/**
	 * Fills user id and name from the current token. The platform plugin is told on that route,
	 * UserChannel always on the main thread, and the data is posted to the server synchronously on
	 * the calling thread.
	 */
	public void submitExtraData(final UserExtraData data)
	{
		LogUtil.d("submitExtraData start");
		if (!loggedIn)
		{
			notifyResult(-40, "用户未登录");
		}
		else
		{
			data.setUserID(sdkToken.getUserID());
			data.setUserName(sdkToken.getSdkUsername());
			if (channelId == 2 && !"2".equals(channelCode))

			{
				platformPlugin.submitExtraData(data);
			}

			runOnUiThread(new Runnable()
			{
				public void run()
				{

					UserChannel.getInstance(activity)
							.submitExtraData(data);
				}
			});
			handleExtraDataResult(VerifyApi.submitExtraData(data), data);
		}
	}

	/**
	 * On success the token fields are stored and the listener is notified before saveLoginInfo
	 * runs. Tracking records a registration for isReg 1 with isNextDayLogin 0, and a next-day stay
	 * for the reverse. A failure in account-password mode only toasts; otherwise it reports -60.
	 */
	public void onLoginResult(SDKToken result)
	{

		if (result.isSuc())
		{
			sdkUserId = result.getSdkUserID();
			userId = result.getUserID();
			userToken = result.get6kToken();
			sdkToken = result;
			isReg = result.getIsReg();
			isNextDayLogin = result.getIsNextDayLogin();
			loggedIn = true;

			for (IListener listener : listeners)
			{
				listener.onLoginResult(result);
			}

			saveLoginInfo(sdkToken);

			showToast("登录成功!");

			if (isReg == 1 && isNextDayLogin == 0)
			{
				LogUtil.d("GDTUtil!!!" + isReg);
				GDTUtil.getInstance()
						.trackRegister();
			}

			if (isNextDayLogin == 1 && isReg == 0)
			{
				LogUtil.d("GDTUtil0000!!!" + isNextDayLogin);
				GDTUtil.getInstance()
						.trackNextDayStay();
			}

		}
		else
		{
			if ("1".equals(checkAccountPwd))
			{
				showToast("登录失败:" + result.getErrorMsg());

			}
			else
			{
				LogUtil.e("验证失败:" + result.getErrorMsg());
				notifyResult(-60, "msg:" + result.getErrorMsg());
			}
		}
	}

	/**
	 * Verifies the platform login data from requestVerify in the background and hands the token to
	 * onLoginResult on the main thread.
	 */
	class VerifyTask extends AsyncTask<String, Void, SDKToken>
	{
		@Override
		protected SDKToken doInBackground(String... params)
		{

			return VerifyApi.verifyToken(params[0]);

		}

		@Override
		protected void onPostExecute(SDKToken result)
		{

			onLoginResult(result);
		}
	}

	/**
	 * mainHandler is set in the constructor, so this always posts: even on the main thread the
	 * action runs later, not inline.
	 */
	public void runOnUiThread(Runnable action)
	{
		if (mainHandler != null)
		{
			mainHandler.post(action);
		}
		else if (activity != null)
		{
			activity.runOnUiThread(action);
		}
	}

	public void sendData(final String appSign)
	{
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					UserChannel.getInstance(activity)
							.sendData(appSign);
				}
			});
		}
	}

	/**
	 * Unescapes the response the same way as the order query. On code 1 it records role creation
	 * for data type "2" and a level-up for "4", and roleLevel must parse as an int. Other codes
	 * toast the msg or a default, and the token-failure msg logs out.
	 */
	public void handleExtraDataResult(String result, UserExtraData data)
	{
		result = result.replaceAll("\\\\", "")
				.replaceAll("\"\\{", "\\{")
				.replaceAll("\\}\"", "\\}");
		try
		{
			JSONObject json = new JSONObject(result);
			int state = json.optInt("code", 0);
			if (state == 1)
			{
				if (data.getDataType()
						.equals("2"))
				{
					GDTUtil.getInstance()
							.trackCreateRole(data.getRoleName());
				}
				if (data.getDataType()
						.equals("4"))
				{
					GDTUtil.getInstance()
							.trackUpdateLevel(Integer.parseInt(data.getRoleLevel()));
				}

			}
			else
			{
				if (!TextUtils.isEmpty(json.optString("msg")))
				{
					showToast(json.optString("msg"));
					String errMsg = json.optString("msg");
					if ("令牌校验失败".equals(errMsg))
					{
						logout();
					}
				}
				else
				{

					showToast("提交角色信息失败！！");
				}

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * channelCode comes from the stored sdkParams field, not from the params argument, which is
	 * only logged. setupSdk assigns that field first, and a missing MERGE_CHANNEL gives "2".
	 */
	public void setDeveloperInfo(String appId, String appKey, SDKParams params)
	{
		this.appId = appId;
		this.appKey = appKey;
		if (this.sdkParams != null && this.sdkParams.contains("MERGE_CHANNEL"))
		{
			this.channelCode = this.sdkParams.getString("MERGE_CHANNEL");
		}
		else
		{
			this.channelCode = "2";
		}
		Log.i("MergeSDK", "developInfo:" + params.toJSONString());
	}

	public void setAutoLogin(boolean autoLogin)
	{
		this.autoLogin = autoLogin;
	}

	public Activity getActivity()
	{
		return activity;
	}

	/**
	 * Same as requestSignature, but for merge orders and without touching the uid.
	 */
	public String requestSignatureSecure(OrderParams orderParams)
	{
		String result = null;
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{
			signature = VerifyApi.createMergeOrder(orderParams);
			result = signature;
		}

		return result;
	}

	/**
	 * The platform route calls the plugin directly; other routes queue UserChannel.onDestroy like
	 * the other forwarders.
	 */
	public void onDestroy(final Activity activity)
	{
		if (channelId == 2 && !"2".equals(channelCode))

		{
			platformPlugin.onDestroy(activity);

		}
		else
		{
			pendingActions.enqueue(new PendingAction()
			{
				@Override
				public void execute()
				{
					LogUtil.d("onDestroy!!!");
					UserChannel.getInstance(activity)
							.onDestroy(activity);
				}
			});
			if (initialized)
			{
				pendingActions.flush();
			}
		}
	}

	/**
	 * Stores the login data first, because order params built later send it along, then verifies
	 * it in the background.
	 */
	public void requestVerify(String loginData)
	{
		this.platformLoginData = loginData;
		new VerifyTask().execute(loginData);
	}

	/**
	 * A non-empty result whose data.payResult is 1 tracks the purchase with its total and orderId;
	 * an empty result skips only tracking. type 1 and other types toast different texts, and the
	 * listener always gets the orderId field.
	 */
	public void onPayCallback(String result, int type)
	{

		if (!TextUtils.isEmpty(result))
		{

			try
			{
				JSONObject json = new JSONObject(result);
				JSONObject payData = json.optJSONObject("data");
				int payResult = payData.optInt("payResult", 0);
				if (payResult == 1)
				{
					String price = payData.optString("total");
					GDTUtil.getInstance()
							.trackPurchase(price, orderId);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		if (type == 1)
		{
			showToast("消费成功");
		}
		else
		{
			showToast("充值成功");
		}

		for (IListener listener : listeners)
		{
			listener.onPayResult(orderId);
		}
	}

	/**
	 * "1" unless config provides GAME_VERSION.
	 */
	public String getGameVersion()
	{
		String game_version = "1";
		if (sdkParams != null && sdkParams.contains("GAME_VERSION"))
		{
			game_version = sdkParams.getString("GAME_VERSION");
		}
		return game_version;
	}

	/**
	 * Unlike onResume and onDestroy, the platform plugin gets onPause and UserChannel's onPause is
	 * queued as well.
	 */
	public void onPause(final Activity activity)
	{
		if (channelId == 2 && !"2".equals(channelCode))

		{
			platformPlugin.onPause(activity);

		}

		pendingActions.enqueue(new PendingAction()
		{
			@Override
			public void execute()
			{
				LogUtil.d("onPause!!!");
				UserChannel.getInstance(activity)
						.onPause(activity);

			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	public void reportEvent(final String event)
	{
		if (!initialized)
		{
			showInitErrorDialog();
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{

					UserChannel.getInstance(activity)
							.reportEvent(event);
				}
			});
		}

	}

	public int getIsNextDayLogin()
	{
		return isNextDayLogin;
	}

	public void onRestart(final Activity activity)
	{
		pendingActions.enqueue(new PendingAction()
		{
			@Override
			public void execute()
			{
				LogUtil.d("onRestart!!!");
				UserChannel.getInstance(activity)
						.onRestart(activity);

			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	/**
	 * Needs sdkBundle from setupSdk, and SHOW_TOAST defaults to true. The toast is created empty
	 * and its text is set afterwards.
	 */
	public void showToast(final String message)
	{
		LogUtil.e(message + "");
		if (activity != null && sdkBundle.getBoolean("SHOW_TOAST", true))
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
					toast.setText(message);
					toast.show();
				}
			});
		}

	}

	public int getIsReg()
	{
		return isReg;
	}

	/**
	 * Ignored until init has stored an Activity. Tracking resume runs only once initialized is
	 * true.
	 */
	public void onResume(final Activity activity)
	{
		LogUtil.d("onResume!!!" + this.activity);
		if (this.activity != null)
		{
			if (initialized)
			{
				GDTUtil.getInstance()
						.onResume();
			}

			if (channelId == 2 && !"2".equals(channelCode))

			{
				LogUtil.d("onResume!!!");
				platformPlugin.onResume(activity);

			}
			else
			{

				pendingActions.enqueue(new PendingAction()
				{
					@Override
					public void execute()
					{
						LogUtil.d("onResume!!!");
						UserChannel.getInstance(activity)
								.onResume(activity);

					}
				});
				if (initialized)
				{
					pendingActions.flush();
				}
			}
		}
	}

	public String getAppId()
	{
		return appId;
	}

	public void onStart(final Activity activity)
	{
		pendingActions.enqueue(new PendingAction()
		{
			@Override
			public void execute()
			{
				LogUtil.d("onStart!!!");
				UserChannel.getInstance(activity)
						.onStart(activity);

			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	public String getAppKey()
	{
		return appKey;
	}

	public void onStop(final Activity activity)
	{
		pendingActions.enqueue(new PendingAction()
		{
			@Override
			public void execute()
			{
				LogUtil.d("onStop!!!");
				UserChannel.getInstance(activity)
						.onStop(activity);

			}
		});
		if (initialized)
		{
			pendingActions.flush();
		}
	}

	public String getChannelCode()
	{
		return channelCode;
	}

	public Bundle getSdkBundle()
	{
		return sdkBundle;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public int getSdkChannelId()
	{
		return sdkChannelId;
	}

	public String getSubChannel()
	{
		return subChannel;
	}

	public SDKParams getSdkParams()
	{
		return sdkParams;
	}

	public SDKToken getSdkToken()
	{
		return sdkToken;
	}

	public String getSdkUserId()
	{
		return sdkUserId;
	}

	/**
	 * SDK_VERSION_CODE from config overwrites the field on each call; otherwise the built-in
	 * default is returned.
	 */
	public String getSdkVersionCode()
	{
		if (sdkParams != null && sdkParams.contains("SDK_VERSION_CODE"))
		{
			sdkVersionCode = sdkParams.getString("SDK_VERSION_CODE");
		}
		return sdkVersionCode;
	}

	public int getChannelId()
	{
		return channelId;
	}

	public int getPayChannelId()
	{
		return payChannelId;
	}

	public String getFallbackSubChannelId()
	{
		return fallbackSubChannelId;
	}

	public String getSubChannelId()
	{
		return subChannelId;
	}

	public String getSubChannelExtra()
	{
		return subChannelExtra;
	}

	public String getUserToken()
	{
		return userToken;
	}

	/**
	 * Delegates to SDKTools.creatUUID with the current Activity.
	 */
	public String getUuid()
	{
		return SDKTools.creatUUID(activity);
	}

	public String getUserId()
	{
		return userId;
	}

	public String getPlatformLoginData()
	{
		return platformLoginData;
	}

}
