/*
 * Checks runtime permissions against the activity and reports false at the first one not granted.
 */
package com.cyvatix.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class CyvaTixPermission
{
    /**
     * True when every one of the permissions is granted.
     */
    public static boolean isHasPermission(Activity activity, String[] permissions)
    {
        // Below Android 6.0 permissions are granted at install, so the check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }
        // An empty array yields true.
        for (String permission : permissions)
        {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }
}
