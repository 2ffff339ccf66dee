// Stand-in for Tencent YSDK (outside SDK that cannot be had here): the calls the project makes.
// Login keeps the chosen platform's account of this device as the login record and notifies it;
// onCreate notifies the record it holds; a wake-up carried by an intent (extras
// "ysdk_wakeup_flag", "ysdk_wakeup_platform") reaches the user listener; recharge answers
// unpaid unless a test's own call set the next one paid.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK";
    private static Activity activity;
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static WakeupRet pendingWakeup;
    private static WakeupRet lastWakeup;
    private static boolean nextRechargePaid;

    public static void onCreate(Activity activity) {
        YSDKApi.activity = activity;
        UserLoginRet record = new UserLoginRet();
        if (getLoginRecord(record) != 0) {
            notifyLogin(record);
        }
    }

    public static void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("ysdk_wakeup_flag")) {
            return;
        }
        WakeupRet ret = new WakeupRet();
        ret.flag = intent.getIntExtra("ysdk_wakeup_flag", 0);
        ret.platform = intent.getIntExtra("ysdk_wakeup_platform", 0);
        pendingWakeup = ret;
        deliverWakeup();
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
        deliverWakeup();
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    /**
     * Unlike YSDK, which sends a QQ or WX login through that platform's authorization, this stub
     * shows no authorization step. It reads the platform's open id from preferences, using a
     * random one on first use, saves a fresh random accessToken, and notifies the record on the
     * main thread.
     */
    public static void login(ePlatform platform) {
        SharedPreferences prefs = prefs();
        String openId = prefs.getString("open_id_" + platform.val, UUID.randomUUID().toString().replace("-", ""));
        prefs.edit().putInt("platform", platform.val).putString("open_id_" + platform.val, openId)
                .putString("accessToken", UUID.randomUUID().toString()).apply();
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        notifyLogin(ret);
    }

    public static void logout() {
        prefs().edit().remove("platform").apply();
    }

    /** Fills ret with the login record; its platform, or 0 without one. */
    public static int getLoginRecord(UserLoginRet ret) {
        int platform = prefs().getInt("platform", 0);
        if (platform != 0) {
            ret.platform = platform;
            ret.open_id = prefs().getString("open_id_" + platform, "");
            ret.accessToken = prefs().getString("accessToken", "");
            ret.payToken = ret.accessToken;
            ret.pf = "desktop_m_" + (platform == ePlatform.WX.val ? "wx"
                    : platform == ePlatform.QQ.val ? "qq" : "guest");
            ret.pf_key = Integer.toHexString(ret.open_id.hashCode());
        }
        return platform;
    }

    /** true takes the account of the last wake-up, false keeps the local one. */
    public static boolean switchUser(boolean useLaunched) {
        if (useLaunched && lastWakeup != null) {
            for (ePlatform platform : ePlatform.values()) {
                if (platform.val == lastWakeup.platform) {
                    login(platform);
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike YSDK, this stub opens no payment page and only logs the arguments. It answers the
     * listener on the main thread with payState 0 if setNextRechargePaid was called since the last
     * recharge, and 2 otherwise. Each call clears that flag.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
            String ysdkExt, final PayListener listener) {
        Log.d(TAG, "recharge:" + zoneId + "," + saveValue + "," + ysdkExt);
        final PayRet ret = new PayRet();
        ret.payState = nextRechargePaid ? 0 : 2;
        nextRechargePaid = false;
        post(new Runnable() {
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /** A test's own call: the next recharge is paid. */
    public static void setNextRechargePaid() {
        nextRechargePaid = true;
    }

    public static void reportEvent(String event) {
        Log.d(TAG, "reportEvent:" + event);
    }

    public static void sendData(String data) {
        Log.d(TAG, "sendData:" + data);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    private static void notifyLogin(final UserLoginRet ret) {
        post(new Runnable() {
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    private static void deliverWakeup() {
        if (userListener != null && pendingWakeup != null) {
            final WakeupRet ret = pendingWakeup;
            final UserListener listener = userListener;
            pendingWakeup = null;
            lastWakeup = ret;
            post(new Runnable() {
                public void run() {
                    listener.OnWakeupNotify(ret);
                }
            });
        }
    }

    private static SharedPreferences prefs() {
        return activity.getSharedPreferences("ysdk", Activity.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
