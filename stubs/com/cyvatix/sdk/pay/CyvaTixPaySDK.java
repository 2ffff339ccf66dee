// Stand-in for the pay SDK (billing, outside SDK that cannot be had here): the entry point.
package com.cyvatix.sdk.pay;

import com.cyvatix.sdk.pay.inner.platform.PayPlatform;

public class CyvaTixPaySDK {
    private static PayPlatform instance;

    public static PayPlatform getInstance() {
        if (instance == null) {
            instance = new PayPlatform();
        }
        return instance;
    }
}
