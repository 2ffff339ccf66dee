/*
 * Carries the platform login from the screen to the listener. showLogin collects the account and
 * password and hands them to RegisterDialog or to login. login queries AccountService on a worker
 * thread, then returns to the main thread in onLoginResult, which either reopens the screen and
 * reports code -1, or stores the session and passes session and username to
 * PlatformManager.loginSuccess. All account state lives in PlatformManager's shared UserInfo:
 * showLogin reads it to pre-fill fields, login overwrites it on each attempt, and showWebPage
 * builds page URLs from its session.
 */
package com.cyvatix.sdk.inner.platform;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvatix.sdk.inner.base.UserInfo;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.service.AccountService;
import com.cyvatix.sdk.inner.ui.dialog.LoadingDialog;
import com.cyvatix.sdk.inner.ui.dialog.RegisterDialog;
import com.cyvatix.sdk.inner.ui.floatball.FloatBall;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The platform's screens: the account login and register screen, the login itself, and the web
 * pages of the float menu.
 */
public class ControlUI
{
    public enum LOGIN_TYPE
    {
        LOGIN, REG
    }

    public enum WEB_TYPE
    {
        USER, GAME, NEWS, GIFT, SERVICE, BBS
    }

    private static ControlUI instance;

    /**
     * Receives the result of the register running in the background.
     */
    private static Handler handler;

    public static ControlUI getInstance()
    {
        if (instance == null)
        {
            instance = new ControlUI();
        }
        return instance;
    }

    public static void setHandler(Handler handler)
    {
        ControlUI.handler = handler;
    }

    public static Handler getHandler()
    {
        return handler;
    }

    /**
     * The account and password screen. REG opens it for registering, with the account last typed.
     */
    public void showLogin(final Context context, LOGIN_TYPE type)
    {
        // Builds views and a Dialog, so it runs on the main thread; onLoginResult calls it there
        // after a failed login.
        UserInfo info = PlatformManager.getInstance().getUserInfo();
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(type == LOGIN_TYPE.REG ? "注册账号" : "账号登录");
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        final EditText userEdit = new EditText(context);
        userEdit.setHint("请输入账号");
        userEdit.setText(info.username);
        layout.addView(userEdit);
        final EditText pwdEdit = new EditText(context);
        pwdEdit.setHint("请输入密码");
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Only REG pre-fills the password. LOGIN leaves it blank, so the screen reopened after a
        // failed login shows the last account but asks for the password again. The type changes
        // nothing else, and both buttons appear in both modes.
        if (type == LOGIN_TYPE.REG)
        {
            pwdEdit.setText(info.password);
        }
        layout.addView(pwdEdit);
        Button loginButton = new Button(context);
        loginButton.setText("登录");
        layout.addView(loginButton);
        final Button registerButton = new Button(context);
        registerButton.setText("注册");
        layout.addView(registerButton);
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String username = userEdit.getText().toString().trim();
                String password = pwdEdit.getText().toString();
                // The account is trimmed but the password is checked as typed, so a password made
                // only of spaces passes while an account made only of spaces is refused.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
                {
                    Toast.makeText(context, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The screen closes before either path starts; login opens a new one only on
                // failure.
                dialog.dismiss();
                if (v == registerButton)
                {
                    new RegisterDialog(context, username, password).show();
                }
                else
                {
                    login(username, password);
                }
            }
        };
        loginButton.setOnClickListener(listener);
        registerButton.setOnClickListener(listener);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Logs in on the platform server with a loading dialog. Success keeps the session, shows the
     * float ball and reports the login; a failure opens the screen again and reports the server's
     * message.
     */
    public void login(final String username, final String password)
    {
        final Context context = PlatformManager.getInstance().getContext();
        final UserInfo info = PlatformManager.getInstance().getUserInfo();
        // Stored before the request, so the screen reopened on failure pre-fills this account.
        info.username = username;
        info.password = password;
        final LoadingDialog loading = new LoadingDialog(context, username, "正在登录...");
        loading.show();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread()
        {
            @Override
            public void run()
            {
                String session = null;
                // Starts as a generic failure message; a msg from the server replaces it even when
                // the login is refused.
                String message = "登录失败";
                try
                {
                    ApiResponse response = new AccountService().login(username, password);
                    Logger.log("login result:" + response.toString());
                    message = response.json.optString("msg", message);
                    // Only code 1 with data.session counts as success. A code 1 answer without
                    // them throws, which leaves session null while message may already hold the
                    // server's text.
                    if (response.json.optInt("code", 0) == 1)
                    {
                        session = response.json.getJSONObject("data").getString("session");
                    }
                }
                catch (Exception e)
                {
                    // Any exception, whether from the request or from reading the answer, ends as
                    // a failure with the message gathered so far.
                    e.printStackTrace();
                }
                loading.closeLoading();
                final String loginSession = session;
                final String loginMessage = message;
                // onLoginResult builds dialogs and reaches the listener, so it is posted to the
                // main looper instead of running on this worker thread.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLoginResult(context, loginSession, loginMessage);
                    }
                });
            }
        }.start();
    }

    private void onLoginResult(Context context, String session, String message)
    {
        UserInfo info = PlatformManager.getInstance().getUserInfo();
        if (session == null)
        {
            // The screen reopens in LOGIN mode with the account kept in UserInfo, and only then
            // does the listener hear -1.
            showLogin(context, LOGIN_TYPE.LOGIN);
            PlatformManager.getInstance().sendResult(-1, message);
            return;
        }
        info.session = session;
        // Called only for its effect; the returned instance is not kept.
        FloatBall.getInstance();
        // Produces, for example, {"session":"s1","username":"bob"}, the string the listener
        // receives as loginData.
        JSONObject loginData = new JSONObject();
        try
        {
            loginData.put("session", session);
            loginData.put("username", info.username);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        PlatformManager.getInstance().loginSuccess(loginData.toString());
    }

    /**
     * The platform server's page of that type, for the logged-in account, in a full-screen WebView.
     */
    public void showWebPage(WEB_TYPE type)
    {
        PlatformManager manager = PlatformManager.getInstance();
        String session = manager.getUserInfo().session;
        // For example, GIFT with session abc gives <serverUrl>/platform/web?type=gift&session=abc,
        // and a missing session gives an empty value. Locale.ROOT keeps the lowercase name the
        // same whatever the device language.
        String url = manager.getServerUrl() + "/platform/web?type=" + type.name().toLowerCase(Locale.ROOT)
                + "&session=" + (session == null ? "" : session);
        Dialog dialog = new Dialog(manager.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WebView webView = new WebView(manager.getContext());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.show();
    }
}
