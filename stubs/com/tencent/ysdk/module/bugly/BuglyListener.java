// Stand-in for Tencent YSDK (outside SDK that cannot be had here): the crash report hook that the project sets.
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
