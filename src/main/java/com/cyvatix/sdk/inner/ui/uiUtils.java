/*
 * Looks up resource ids by name in the package of the context given to PlatformManager.init.
 */
package com.cyvatix.sdk.inner.ui;

import android.content.Context;

import com.cyvatix.sdk.inner.platform.PlatformManager;

public class uiUtils
{
    /**
     * The id of the game's resource of that name and type ("mipmap", "drawable"...).
     */
    public static int getResId(String name, String type)
    {
        Context context = PlatformManager.getInstance().getContext();
        // getIdentifier returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
