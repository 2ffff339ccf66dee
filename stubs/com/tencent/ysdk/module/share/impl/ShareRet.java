// Stand-in for Tencent YSDK (outside SDK that cannot be had here): a share's result.
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
    public enum ShareType { QQ, WX }

    public ShareType shareType = ShareType.QQ;
    public int retCode;
    public String retMsg = "";
    public String extInfo = "";
}
