// Stand-in for Tencent YSDK (outside SDK that cannot be had here): share answers the registered callback at once; an empty title is an error.
package com.tencent.ysdk.module.share;

import com.tencent.ysdk.module.share.impl.ShareRet;

public class ShareApi {
    private static ShareApi instance;
    private ShareCallBack callBack;

    public static ShareApi getInstance() {
        if (instance == null) {
            instance = new ShareApi();
        }
        return instance;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
    }

    public void share(String title, String desc, String extInfo) {
        if (callBack == null) {
            return;
        }
        ShareRet ret = new ShareRet();
        ret.extInfo = extInfo;
        if (title == null || title.isEmpty()) {
            ret.retCode = -1;
            ret.retMsg = "分享标题为空";
            callBack.onError(ret);
        } else {
            callBack.onSuccess(ret);
        }
    }
}
