package com.cyvatix.sdk.inner.ui.floatball;

import android.app.Activity;

public class FloatBall
{
    
    /**
     * Static, so every FloatBall shares one activity and the last setActivity call wins.
     */
    private static Activity activity;
    
    public static void setActivity(Activity activity)
    {
        FloatBall.activity = activity;
    }
    
}
