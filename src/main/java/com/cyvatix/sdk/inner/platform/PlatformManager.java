/*
 * One process-wide instance holds the platform's context, server address and listener, plus the
 * single UserInfo that ControlUI fills in. init must run before anything reads the context or
 * server URL, such as AccountService, ControlUI or uiUtils, because both stay null until then.
 */
package com.cyvatix.sdk.inner.platform;

import android.content.Context;

import com.cyvatix.sdk.inner.base.UserInfo;
import com.cyvatix.sdk.inner.log.Logger;

/**
 * The platform's state: the game's activity, the server, the account's session, and the listener
 * that its login, logout and results are reported to.
 */
public class PlatformManager
{
    /**
     * Told of the platform's login (the data the merge server verifies), logout and other results.
     */
    public interface Listener
    {
        void onLogin(String loginData);

        void onLogout();

        void onResult(int code, String msg);
    }

    private static PlatformManager instance;
    private Context context;
    private String serverUrl;
    /**
     * May stay null; the report methods then do nothing beyond the log line in sendResult.
     */
    private Listener listener;
    private final UserInfo userInfo = new UserInfo();

    public static PlatformManager getInstance()
    {
        if (instance == null)
        {
            instance = new PlatformManager();
        }
        return instance;
    }

    public void init(Context context, String serverUrl)
    {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public Context getContext()
    {
        return context;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void sendResult(int code, String msg)
    {
        Logger.log("result:" + code + "," + msg);
        if (listener != null)
        {
            listener.onResult(code, msg);
        }
    }

    public void loginSuccess(String loginData)
    {
        if (listener != null)
        {
            listener.onLogin(loginData);
        }
    }

    public void logout()
    {
        // The session is cleared before the listener is told, so anything opened from onLogout
        // already sees no session. UserInfo keeps the account name and password.
        userInfo.session = null;
        if (listener != null)
        {
            listener.onLogout();
        }
    }
}
