// Stand-in for the pay SDK (billing, outside SDK that cannot be had here): wdPay answers on the
// main thread: -1 without an app id, the paid order only when a test's own call set the next pay
// paid, else -3 unpaid.
package com.cyvatix.sdk.pay.inner.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvatix.sdk.pay.CyvaTixPayListener;

public class PayPlatform {
    private static boolean nextPayPaid;
    private String appId;
    private CyvaTixPayListener listener;

    public void wdInital(Activity activity, String appId, String loginKey) {
        this.appId = appId;
    }

    public void wdSetListener(CyvaTixPayListener listener) {
        this.listener = listener;
    }

    public void wdPay(String price, String userName, String serverName, String serverID, String roleName,
            String roleID, String roleLevel, String productName, String productID, final String orderId,
            String ext) {
        Log.d("PaySDK", "wdPay:" + price + "," + productName + "," + orderId);
        final CyvaTixPayListener answer = listener;
        final boolean paid = nextPayPaid;
        nextPayPaid = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    answer.onResult(-1, "支付未初始化");
                } else if (paid) {
                    answer.onPayResult(orderId);
                } else {
                    answer.onResult(-3, "支付失败");
                }
            }
        });
    }

    /** A test's own call: the next pay is paid. */
    public static void setNextPayPaid() {
        nextPayPaid = true;
    }
}
