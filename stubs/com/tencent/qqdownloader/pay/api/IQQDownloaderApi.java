// Stand-in for the YYB auth API (outside SDK that cannot be had here).
package com.tencent.qqdownloader.pay.api;

public interface IQQDownloaderApi {
    void auth(AuthListener listener);

    interface AuthListener {
        void onAuthSuceed();

        void onAuthFailed(int errorCode);
    }
}
