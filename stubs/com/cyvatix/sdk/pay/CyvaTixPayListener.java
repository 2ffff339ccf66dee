// Stand-in for the pay SDK (billing, outside SDK that cannot be had here): its callbacks.
package com.cyvatix.sdk.pay;

import com.cyvatix.sdk.pay.inner.base.LoginResult;

public interface CyvaTixPayListener {
    void onResult(int code, String msg);

    void onPayResult(String orderId);

    void onIDVerification();

    void onLogout();

    void onEnterGameResult();

    void onLoginResult(LoginResult result);

    void onInit();
}
