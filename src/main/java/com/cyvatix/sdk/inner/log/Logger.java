/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.cyvatix.sdk.inner.log;

import android.util.Log;

public class Logger
{
    private static final String TAG = "CyvaTixSDK";

    public static void log(String msg)
    {
        Log.d(TAG, msg);
    }
}
