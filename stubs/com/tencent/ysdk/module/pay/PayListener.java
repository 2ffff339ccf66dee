// Stand-in for Tencent YSDK (outside SDK that cannot be had here): the answer of a recharge.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
