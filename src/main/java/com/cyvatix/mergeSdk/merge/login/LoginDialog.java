/*
 * Builds a non-cancelable dialog with account and password fields; a valid click closes it and
 * starts MergeSdkCore's LoginTask with the pair as JSON.
 */
package com.cyvatix.mergeSdk.merge.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyvatix.mergeSdk.merge.MergeSdkCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The emergency login: a merge account and its password, logged in on the merge server.
 */
public class LoginDialog extends Dialog
{
	public LoginDialog(final Activity activity)
	{
		super(activity);
		setTitle("账号登录");
		setCancelable(false);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 30, 40, 30);
		final EditText userEdit = new EditText(activity);
		userEdit.setHint("请输入账号");
		layout.addView(userEdit);
		final EditText pwdEdit = new EditText(activity);
		pwdEdit.setHint("请输入密码");
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(pwdEdit);
		Button loginButton = new Button(activity);
		loginButton.setText("登录");
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The account is trimmed but the password is taken as typed, so spaces in a
				// password are kept and a password of only spaces passes the empty check.
				String user = userEdit.getText()
						.toString()
						.trim();
				String pwd = pwdEdit.getText()
						.toString();
				// An empty field keeps the dialog open with a toast and sends nothing.
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd))
				{
					Toast.makeText(activity, "账号和密码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				JSONObject json = new JSONObject();
				try
				{
					json.put("user", user);
					json.put("pwd", pwd);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				dismiss();
				MergeSdkCore core = MergeSdkCore.getInstance();
				core.setAutoLogin(true);
				// LoginTask is an inner class of the core, so it is created on the core instance;
				// it receives the object {"user", "pwd"} as one string, after auto-login was
				// switched on.
				core.new LoginTask().execute(json.toString());
			}
		});
		layout.addView(loginButton);
		setContentView(layout);
	}
}
