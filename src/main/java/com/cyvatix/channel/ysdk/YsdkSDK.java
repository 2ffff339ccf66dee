/*
 * Bridges a game to the YSDK login and pay services and reports each outcome to the shared absImpl
 * instance. The game calls init() with its Activity, then login(), pay(), exit() and the lifecycle
 * forwards. YSDK answers through the three listener fields, and they feed the private handlers.
 * Login state lives in isLogin and mLoginRet, and pay() does nothing until handleLogin() has set
 * isLogin. mActivity, set in initYSDK(), is the Activity on which every dialog and UI-thread post
 * is made, so init() must run before anything that shows one.
 */
package com.cyvatix.channel.ysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvatix.mergeSdk.merge.absImpl;
import com.cyvatix.mergeSdk.merge.log.LogUtil;
import com.cyvatix.mergeSdk.merge.param.PayParams;
import com.cyvatix.mergeSdk.merge.param.UserExtraData;
import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.tencent.qqdownloader.pay.api.QQDownloaderApiFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class YsdkSDK {
	private absImpl sdkImpl = absImpl.getInstance();
	private boolean isLandScape;
	private boolean isSuccess;
	private Activity mActivity;
	private String mOrderId;
	private boolean isLogin = false;
	private boolean canLogin = false;
	private boolean isInit = false;
	private int mPlatform;
	private UserLoginRet mLoginRet;
	private Dialog loginDialog;
	private PayDialog payDialog;
	private PayTwoDialog payTwoDialog;
	/**
	 * Gives YSDK's crash reporting an extra text line stamped with the current local time, and no
	 * extra binary data.
	 */
	BuglyListener mBuglyListener = new BuglyListener() {
		public String OnCrashExtMessageNotify() {
			LogUtil.e("OnCrashExtMessageNotify called");
			Date nowTime=new Date();  
			SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			LogUtil.e("time:" + time.format(nowTime));
			return "new Upload extra crashing message for bugly on " + time.format(nowTime);
		}

		@Override
		public byte[] OnCrashExtDataNotify() {
			return null;
		}
	};
	/**
	 * Receives login, wake-up and relation results from YSDK, as registered in initYSDK().
	 */
	UserListener mUserListener = new UserListener() {
		@Override
		public void OnLoginNotify(UserLoginRet userLoginRet) {
			Log.d("MergeSDK", "OnLoginNotify:" + userLoginRet);
			dismissLoginDialog();
			mLoginRet = userLoginRet;
			handleLogin(userLoginRet);
		}

		@Override
		public void OnWakeupNotify(WakeupRet wakeupRet) {
			LogUtil.d("OnWakeupNotify");
			LogUtil.d("flag:" + wakeupRet.flag);
			LogUtil.d("msg:" + wakeupRet.msg);
			LogUtil.d("platform:" + wakeupRet.platform);
			mPlatform = wakeupRet.platform;
			if (3302 != wakeupRet.flag) {
				if (wakeupRet.flag == 3303) {
					LogUtil.d("diff account");
					showDiffLogin();
				} else if(wakeupRet.flag == 3301) {
					LogUtil.d("need login");
					logout();
				} else {
					LogUtil.d("logout");
					logout();
				}
			} 
		}

		@Override
		public void OnRelationNotify(UserRelationRet userRelationRet) {
			String result = "";
			result += "flag:" + userRelationRet.flag + "\n";
			result += "msg:" + userRelationRet.msg + "\n";
			result += "platform:" + userRelationRet.platform + "\n";

			if(userRelationRet.persons != null && userRelationRet.persons.size() > 0) {
				PersonInfo info = userRelationRet.persons.firstElement();

				String nick_name = "nick_name: " + info.nickName + "\n";
				String open_id = "open_id: " + info.openId + "\n"; 
				String userId = "userId: " + info.userId + "\n"; 
				String gender = "gender: " + info.gender + "\n"; 
				String picture_small = "picture_small: " + info.pictureSmall + "\n"; 
				String picture_middle = "picture_middle: " + info.pictureMiddle + "\n";
				String picture_large = "picture_large: " + info.pictureLarge + "\n";
				String provice = "provice: " + info.province + "\n"; 
				String city = "city: " + info.city + "\n"; 
				String country = "country: " + info.country + "\n"; 
				result += "UserInfoResponse json: \n" + nick_name + open_id + userId + gender + picture_small
						+ picture_middle + picture_large + provice + city + country;
			} else {
				result += "relationRet.persons is bad";
			}
			LogUtil.e("OnRelationNotify:" + result);
		}
	};
	/**
	 * Turns a YSDK recharge result into a callback. When ret is 0, payState 0 and -1 go to a
	 * server check through getPayResult(), 1 is reported as a cancel (60) and 2 as a failure
	 * (-50). Any other payState gets no callback.
	 */
	PayListener mPayListener = new PayListener() {
		@Override
		public void OnPayNotify(PayRet ret) {
			LogUtil.e("OnPayNotify:"+ret.toString());
			LogUtil.e("orderId:" + mOrderId);
			if (ret.ret == 0) {
				switch (ret.payState) {
					case 0:
						getPayResult(0, 0);
						break;
					case 2:
						sdkImpl.onResult(-50, "支付失败");
						break;
					case 1:
						sdkImpl.onResult(60, "取消支付");
						break;
					case -1:
						getPayResult(-1, 0);
						break;
				}
			} else {
				// When ret is not 0, the flag decides. 3100 logs out without any result callback,
				// and flags that are not listed are dropped silently.
				switch (ret.flag) {
				case -1:
					sdkImpl.onResult(-50, "支付错误");
					break;
				case 3100:
					logout();
					break;
				case 4001:
					sdkImpl.onResult(60, "用户取消支付");
					break;
				case 4002:
					sdkImpl.onResult(-50, "支付参数错误");
					break;
				default:
					break;
				}

			}
		}
	};
	private static YsdkSDK instance = null;

	/**
	 * Created on the first call, and every later call returns that same object, so all state
	 * fields are shared by every caller.
	 */
	public static YsdkSDK getInstance() {
		if (instance == null) {
			instance = new YsdkSDK();
		}
		return instance;
	}

	/**
	 * The context must be an Activity, since it is cast in initYSDK() and for the auth API.
	 * Orientation is read once here and decides later which login dialog class is built.
	 */
	public void init(Context context) {
		isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		initYSDK(context);
		boolean flagIsAuthGame = sdkImpl.getMetaData().getBoolean("IsAuthGame", false);
		
		// 配置了IsAuthGame时，需应用宝鉴权成功后才算初始化完成
		if(flagIsAuthGame)
        {

            // With IsAuthGame set, onInit() and isInit wait for the auth callback. A failed auth
            // reports -10 instead, and onInit() is never called.
            IQQDownloaderApi api = QQDownloaderApiFactory.createApi((Activity)context);
            api.auth( new IQQDownloaderApi.AuthListener() {
                @Override
                public void onAuthSuceed() {
                	Log.i("YYB SDK Auth", "鉴权成功");
					sdkImpl.onInit();
                	isInit = true;
                }
                @Override
                public void onAuthFailed(int errorCode) {
                	Log.e("YYB SDK Auth", "鉴权失败");
					sdkImpl.onResult(-10, "鉴权失败");
                	isInit = false;
                }
            });
        }else{
			sdkImpl.onInit();
            isInit = true;
        }

	}

	private void initYSDK(Context context) {
		// A second game activity replaces the first. The old one is finished, and its login and
		// pay dialogs are dropped so login() and pay() build new ones on the new activity.
		// YSDKApi.onCreate runs only in the other branch.
		if (mActivity != null && !mActivity.equals(context)) {
			LogUtil.d("Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			YSDKApi.handleIntent(((Activity) context).getIntent());
			mActivity.finish();
	        loginDialog = null;
	        payDialog = null;
	        payTwoDialog = null;
		} else {
			YSDKApi.onCreate((Activity) context);
			YSDKApi.handleIntent(((Activity) context).getIntent());
		}
				
		// From here on, the new Activity becomes the one used by every later dialog and UI post.
		LogUtil.e("initYSDK..........." + ((Activity) context).getIntent());
		mActivity = (Activity) context;
		YSDKApi.setUserListener(mUserListener); 
		YSDKApi.setBuglyListener(mBuglyListener);
		LogUtil.e("init:ysdk" + mActivity);

        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
                    @Override
                    public void onSuccess(ShareRet ret) {
						Log.d("Share", "分享成功！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
                    }
					
                    @Override
                    public void onError(ShareRet ret) {
						Log.d("Share", "分享失败  分享路径：" + ret.shareType.name() + " 错误码：" + ret.retCode + " 错误信息：" + ret.retMsg + " 透传信息：" + ret.extInfo);
                    }
					
                    @Override
                    public void onCancel(ShareRet ret) {
						Log.d("Share", "分享用户取消！  分享路径：" + ret.shareType.name() + " 透传信息：" + ret.extInfo);
                    }
        });
	}

	/**
	 * Sets canLogin first, so the handleLogin() call below, and later listener calls, are no
	 * longer ignored. A stored result with flag 0 and ret 0 finishes login without any dialog.
	 * Otherwise the dialog is built once for the saved orientation, reused afterwards, and shown
	 * only while not showing and not logged in.
	 */
	public void login() {
		canLogin = true;
		if (mLoginRet != null && mLoginRet.flag == 0 && mLoginRet.ret == 0) {
			handleLogin(mLoginRet);
		} else {
			LogUtil.e("loginActivity:" + mActivity);
			if (loginDialog == null) {
				if (this.isLandScape) {
					this.loginDialog = new LoginLandscapeDialog(mActivity);
				} else {
					this.loginDialog = new LoginPortraitDialog(mActivity);
				}
			}
			if (!loginDialog.isShowing() && !isLogin) {
				this.loginDialog.show();
			}
		}
	}

	/**
	 * Clearing mLoginRet and isLogin makes the next login() show the dialog again and makes pay()
	 * a no-op until a new login succeeds.
	 */
	public void logout() {
		LogUtil.d("logout ysdk");
		YSDKApi.logout();
		sdkImpl.onLogout();
		isLogin = false;
		mLoginRet = null;
	}

	private void showPayDialog(PayParams payParams, Double money) {
		// Each call builds the dialog with its own arguments, unless the last one is still showing.
		if (payDialog == null || !payDialog.isShowing()) {
			payDialog = new PayDialog(mActivity, payParams, money);
		}
		if (!payDialog.isShowing()) {
			this.payDialog.show();
		}
	}
	/**
	 * Same rule as showPayDialog(): a visible PayTwoDialog is kept with its old arguments, and
	 * otherwise a new one is built from this call's arguments.
	 */
	private void showPayTwoDialog(PayParams payParams, Double money) {
		if (payTwoDialog== null || !payTwoDialog.isShowing()) {
			payTwoDialog = new PayTwoDialog(mActivity, payParams, money);
		}
		if (!payTwoDialog.isShowing()) {
			this.payTwoDialog.show();
		}
	}
	public void allowPay(PayParams payParams) {
		String serverId;
		boolean isCanChange;
		String ysdkExt;
		String price = "";
		// Whatever getRatio() returns, ratio ends as 10. For example, a price of 6.0 gives
		// (int)(60.0) = "60", and a price of 0.99 gives (int)9.9 = "9", because the cast cuts off
		// the fraction.
		int ratio = payParams.getRatio();
		ratio = ratio == 10 ? ratio : 10;
		LogUtil.d("ratio:" + ratio);
		price = (int)(payParams.getPrice() * ratio) + "";
		LogUtil.d("ratio: " + ratio + "dddd" + price);

		serverId = "1";
		isCanChange = false;
		ysdkExt = "ysdkExt";

		// The drawable named "yuanbao" is looked up by name, decoded and re-encoded as PNG bytes,
		// which recharge() takes as its appResData argument.
		Bitmap bmp=BitmapFactory.decodeResource(mActivity.getResources(), mActivity.getResources().getIdentifier("yuanbao", "drawable", mActivity.getPackageName()));
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG,100,baos);

		byte[] appResData = baos.toByteArray();

		LogUtil.e("serverId:" + serverId + ";price:" + price + ";isCanChange:" + isCanChange + ";ysdkExt:" + ysdkExt + ";appResData:" + appResData.toString() + ",");
		YSDKApi.recharge(serverId, price, isCanChange, appResData, ysdkExt, mPayListener);
	}
	/**
	 * Only a logged-in user can pay. The order id is saved for getPayResult(), which reads it
	 * later on another thread.
	 */
	public void pay(PayParams payParams) {
		if (this.isLogin) {
			mOrderId = payParams.getOrderID();
			Double money = 0.0;
			String turn = "";
			String extension = payParams.getUsExtension();
			// If the extension is not valid JSON, money stays 0.0 and turn stays "", so the order
			// falls through to allowPay().
			try {
				JSONObject data = new JSONObject(extension);
				money = data.optDouble("money");
				turn = data.optString("turn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.d("money:" + money/100);
			// With turn "1", money is divided by 100 and compared with price × buyNum. For
			// example, money 600 with price 3 and buyNum 2 gives 6 <= 6, so PayTwoDialog is shown.
			// If "money" is missing, optDouble yields NaN, the comparison is false, and PayDialog
			// is shown.
			if ("1".equals(turn)) {
				double realPrice = payParams.getPrice() * payParams.getBuyNum();
				if (realPrice <= money/100 ){
					showPayTwoDialog(payParams,money);
				}else {
					showPayDialog(payParams,money);
				}
			}else {
				allowPay(payParams);
			}
		}
	}

	public void submitExtendData(UserExtraData userExtraData) {
		LogUtil.d("submitExtendData ysdk");			
		if (!this.isLogin) {
            return;
        }
	}

	public void exit() {
		// The positive button only closes the dialog, as does cancelling it. The neutral button
		// finishes mActivity and ends the process with System.exit(0).
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("退出确认");
		builder.setMessage("现在还早，要不要再玩一会？");//设置对话框内容
		builder.setCancelable(true);
		builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mActivity.finish();
		        System.exit(0);
			}
		});
		builder.show();
	}

	private int count = 0;
	/**
	 * Runs on the UI thread because it is called from the YSDK wake-up callback. Each button asks
	 * YSDK to switch accounts: false keeps the local account, true uses the launching one. If the
	 * switch returns false, logout() runs.
	 */
	public void showDiffLogin() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("异账号提示");
				builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
				builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!YSDKApi.switchUser(false)) {
			        		logout();
		        		}
					}
				});
				builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!YSDKApi.switchUser(true)) {
			        		logout();
		        		}
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Does nothing until login() has set canLogin. Only flag 0 with ret 0 sets isLogin and calls
	 * onLoginResult(). Flags 1002, 3100, 3101 and any flag that is not listed log out. Placing the
	 * default label before case 3101 does not change matching, because Java picks the case by
	 * value.
	 */
	private void handleLogin(UserLoginRet userLoginRet) {
		LogUtil.e("canLogin:" + canLogin);
		if (!canLogin) {
			return;
		}
		switch (userLoginRet.flag) {
        case 0:
            if (userLoginRet.ret != 0) {
				LogUtil.e("UserLogin error!!!");
            	logout();
            	return;
            }
            mPlatform = userLoginRet.platform;
            // The platform from the login record replaces the one in the result.
            mPlatform = YSDKApi.getLoginRecord(userLoginRet);
            if(mPlatform == ePlatform.QQ.val) {
                LogUtil.e("QQ登录成功");
            	sdkImpl.showToast("QQ授权成功");
            } else if(mPlatform == ePlatform.WX.val) {
				LogUtil.e("微信登录成功");
            	sdkImpl.showToast("微信授权成功");
            } else if(mPlatform == ePlatform.Guest.val) {
				LogUtil.e("游客登录成功");
            }
			// A JSONException here is only printed, and whatever fields were already put are still
			// sent to onLoginResult().
			JSONObject data = new JSONObject();
				try {
					data.put("platform", mPlatform);
					data.put("flag", userLoginRet.flag);
					data.put("msg", userLoginRet.msg);
					data.put("user_type", userLoginRet.getUserType());
					data.put("login_type", userLoginRet.getLoginType());
					data.put("open_id", userLoginRet.open_id);
					data.put("pf", userLoginRet.pf);
					data.put("pf_key", userLoginRet.pf_key);
					data.put("payToken", userLoginRet.getPayToken());
					data.put("accessToken", userLoginRet.getAccessToken());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			LogUtil.e("platform:" + mPlatform + ";open_id:" + userLoginRet.open_id);
			sdkImpl.onLoginResult(data.toString());
            isLogin = true;
            break;
       // Cancel and refusal flags (1001, 2002, 2003) report code 40, while install, version and
       // failure flags report -30.
       case 1001:
    	   sdkImpl.onResult(40, "用户取消授权，请重试");
            break;
		case 1002:
			sdkImpl.onResult(-30, "登录失败.");
			LogUtil.e("您尚未登录或者之前的登录已过期，请重试" + userLoginRet.msg);
			logout();
			break;
		case 1003:
			sdkImpl.onResult(-30, "QQ登录异常，请重试");
			break;
		case 1004:
			sdkImpl.onResult(-30, "手机未安装手Q，请安装后重试");
			break;
		case 1005:
			sdkImpl.onResult(-30, "手机手Q版本太低，请升级后重试");
			break;
        case 2000:
			sdkImpl.onResult(-30, "手机未安装微信，请安装后重试");
            break;
        case 2001:
			sdkImpl.onResult(-30, "手机微信版本太低，请升级后重试");
            break;
        case 2002:
			sdkImpl.onResult(40, "用户取消授权，请重试");
            dismissLoginDialog();
            break;
        case 2003:
			sdkImpl.onResult(40, "用户拒绝了授权，请重试");
            dismissLoginDialog();
            break;
        case 2004:
			sdkImpl.onResult(-30, "微信登录失败，请重试");
            dismissLoginDialog();
            break;
        case 3100:
        	LogUtil.e("您尚未登录或者之前的登录已过期，请重试");
        	logout();
        	break;
       default:
    	   logout();
           break;
		case 3101:
			sdkImpl.onResult(-30, "您的账号没有进行实名认证，请实名认证后重试");
			logout();
			break;
		}
	}

	/**
	 * Runs on a new thread because onPayNotify() is called synchronously and waits for its result.
	 * Toasts are posted back to mActivity's UI thread. Only a reply whose "code" is 1 reaches
	 * onPayResult() with the given type.
	 */
	public void getPayResult(final int payState, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = sdkImpl.onPayNotify(mOrderId, payState);
				// Removes every backslash and unquotes embedded objects. For example,
				// {"data":"{\"a\":1}"} becomes {"data":"{"a":1}"}, then {"data":{"a":1}"}, then
				// {"data":{"a":1}}, which JSONObject can parse.
				result = result.replaceAll("\\\\", "").replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.optInt("code", 0);
					if (status == 1) {
						sdkImpl.onPayResult(result, type);
					} else {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sdkImpl.showToast("查询支付结果失败");
							}
						});
					}
				} catch (JSONException e) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sdkImpl.showToast("解析支付结果发生异常");
						}
					});
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * The remaining lifecycle methods hand the call straight to the YSDKApi method of the same
	 * name. The one exception is onStart(), which only logs.
	 */
	public void onCreate(Activity activity) {
		LogUtil.e("onCreate");
		YSDKApi.onCreate(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("onActivityResult");
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onPause(Activity activity) {
		LogUtil.e("onPause:" );
		YSDKApi.onPause(activity);
	}

	public void onResume(Activity activity) {
		LogUtil.e("onResume:" + activity);
		YSDKApi.onResume(activity);
	}

	public void onStop(Activity activity) {
		LogUtil.e("onStop:");
		YSDKApi.onStop(activity);
	}

	public void onStart(Activity activity) {
		LogUtil.d("onStart..." + activity);
	}

	public void onDestroy(Activity activity) {
		YSDKApi.onDestroy(activity);
	}
	
	public void onRestart(Activity activity) {
		LogUtil.e("onRestart:" );
		YSDKApi.onRestart(activity);
	}
	
	/**
	 * New intents delivered to the game Activity are passed to YSDK, as initYSDK() does for the
	 * launch intent.
	 */
	public void onNewIntent(Intent newIntent) {
		LogUtil.e("onNewIntent:" + newIntent);
		YSDKApi.handleIntent(newIntent);
	}

	/**
	 * Called when a login result arrives and on some WeChat failure flags. The dialog object is
	 * kept, so login() can show it again.
	 */
	private void dismissLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			Log.d("MergeSDK", "dismiss:" + loginDialog);
			loginDialog.dismiss();
		}
	}

}
