// Stand-in for the YYB auth API (outside SDK that cannot be had here). The auth is a licence
// check, so this stand-in always refuses it.
package com.tencent.qqdownloader.pay.api;

import android.app.Activity;

public class QQDownloaderApiFactory {
    public static IQQDownloaderApi createApi(Activity activity) {
        return new IQQDownloaderApi() {
            @Override
            public void auth(AuthListener listener) {
                listener.onAuthFailed(-1);
            }
        };
    }
}
