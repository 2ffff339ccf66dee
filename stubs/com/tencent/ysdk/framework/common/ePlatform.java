// Stand-in for Tencent YSDK (outside SDK that cannot be had here): the login platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2), Guest(7);

    public final int val;

    ePlatform(int val) {
        this.val = val;
    }
}
