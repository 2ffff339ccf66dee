// Stand-in for Tencent YSDK (outside SDK that cannot be had here): a wake-up by another app.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public int platform;
    public String msg = "";
}
