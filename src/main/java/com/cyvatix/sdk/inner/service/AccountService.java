/*
 * register and login share one request. It posts a form with username and password to
 * PlatformManager's server URL plus the endpoint path, and parses the answer into an ApiResponse.
 * A non-JSON answer reaches the caller as JSONException; ControlUI.login runs the call on a worker
 * thread and catches any exception.
 */
package com.cyvatix.sdk.inner.service;

import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.net.HttpUtil;
import com.cyvatix.sdk.inner.platform.PlatformManager;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * The account calls to the platform server. They block, so they run off the main thread.
 */
public class AccountService
{
    public ApiResponse register(String username, String password) throws JSONException
    {
        return request("/platform/register", username, password);
    }

    public ApiResponse login(String username, String password) throws JSONException
    {
        return request("/platform/login", username, password);
    }

    private ApiResponse request(String path, String username, String password) throws JSONException
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        return new ApiResponse(HttpUtil.post(PlatformManager.getInstance().getServerUrl() + path, params));
    }
}
