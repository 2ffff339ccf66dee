/*
 * PlatformManager holds the one instance; ControlUI sets username and password on each login
 * attempt and session on success.
 */
package com.cyvatix.sdk.inner.base;

/**
 * The platform account of this device: the session of its login and the account last typed.
 */
public class UserInfo
{
    public String session;
    public boolean newlyRegistered;
    public String username;
    public String password;
}
