// Stand-in for Tencent YSDK (outside SDK that cannot be had here): a login's result.
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

public class UserLoginRet {
    public int flag;
    public int ret;
    public int platform;
    public String msg = "";
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";

    public int getUserType() {
        return platform == ePlatform.Guest.val ? 1 : 0;
    }

    public int getLoginType() {
        return platform;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
