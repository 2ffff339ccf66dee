/*
 * Location of the saved account file: account.dat in a cyvatix folder under the external storage
 * root, resolved when the class loads.
 */
package com.cyvatix.sdk.inner.config;

import android.os.Environment;

import java.io.File;

public class Constants
{
    /**
     * The account saved on the device's storage.
     */
    public static final String ACCOUNT_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "cyvatix" + File.separator + "account.dat";
}
