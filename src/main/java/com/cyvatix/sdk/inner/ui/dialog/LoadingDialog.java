/*
 * A ProgressDialog whose title, message and non-cancellable state are fixed at construction.
 * ControlUI.login titles it with the account, shows it, and closes it from its worker thread
 * through closeLoading.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a title and a message while a request runs; it can't be cancelled.
 */
public class LoadingDialog extends ProgressDialog
{
    public LoadingDialog(Context context, String title, String message)
    {
        super(context);
        setTitle(title);
        setMessage(message);
        setCancelable(false);
    }

    /**
     * Closes the dialog; any thread may call it.
     */
    public void closeLoading()
    {
        dismiss();
    }
}
