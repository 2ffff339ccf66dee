/*
 * Shows a loading dialog while a background thread registers the account, then hands the outcome
 * back through a Handler. onCreate registers this dialog's handler with ControlUI and starts
 * RegisterTask. The task calls the account service, reads the numeric code and message from the
 * JSON reply, closes the loading view and posts the code to whichever handler ControlUI holds.
 * Code 1 marks the user as newly registered and logs in with the same credentials. Any other code,
 * including the 0 left after an exception, deletes the local account file, prefills the
 * credentials, reopens login in register mode and reports -2 with the reply's message.
 */
package com.cyvatix.sdk.inner.ui.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvatix.sdk.inner.base.UserInfo;
import com.cyvatix.sdk.inner.config.Constants;
import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.net.ApiResponse;
import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.service.AccountService;

import java.io.File;

public class RegisterDialog extends LoadingDialog
{
    private Context context;
    /**
     * Set from the reply's msg on the worker thread and read by the handler on failure; it stays
     * empty if the call throws before the reply is parsed.
     */
    private String resultMessage = "";
    private String username;
    private String password;
    
    public RegisterDialog(Context context, String username, String password)
    {
    	super(context, username, "正在注册...");
    	this.context = context;
        this.username = username;
        this.password = password;
    }
    
    /**
     * Deletes the account file only when it exists as a regular file; only the failure branch of
     * the handler calls it.
     */
    private void deleteLocalFile(){
    	File file = new File(Constants.ACCOUNT_FILE_PATH);
        if(file.exists() && file.isFile()){
        	 file.delete();
        }
    }
    
    public void startRegister(Context context, String username, String password)
    {
        RegisterTask task = new RegisterTask(context, username, password);
        task.start();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must come before startRegister so the worker finds this handler when it posts its
        // result.
        ControlUI.setHandler(handler);
        
        startRegister(context, this.username, this.password);
    }

    public class RegisterTask extends Thread
    {
    	private Context context;
        private String username;
        private String password;
        
        public RegisterTask(Context context, String username, String password)
        {
        	this.username = username;
            this.password = password;
            this.context = context;
        }
        
        @Override
        public void run()
        {
            // Starts at 0 so that an exception caught below is treated as a failure.
            int result = 0;
            try
            {
            	//用户注册
                ApiResponse response = new AccountService().register(RegisterDialog.this.username, RegisterDialog.this.password);
                Logger.log("reg result:" + response.toString());
                result = response.json.getInt("code");
                resultMessage = response.json.getString("msg");
                if(result == 1){
                	// Drops the stored session on success, before the handler logs in with the new
                	// credentials.
                	PlatformManager.getInstance().getUserInfo().session = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Reached on both the success and the exception path, because the catch does not
            // return.
            closeLoading();
            // The code is posted rather than handled here, so the UI work in handleMessage runs on
            // the handler's thread; with no handler registered the outcome is dropped.
            if(ControlUI.getHandler() != null){
            	ControlUI.getHandler().sendEmptyMessage(result);
            }
        }
    }

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(Message msg)
        {
            // Unregisters first, so later messages sent through ControlUI no longer reach this
            // dialog.
            ControlUI.setHandler(null);
            UserInfo info = PlatformManager.getInstance().getUserInfo();
            // 1 is the reply's success code; every other value, including the 0 sent after an
            // exception, takes the failure branch.
            if (msg.what == 1)
            {
                //注冊成功
                info.newlyRegistered = true;
                ControlUI.getInstance().login(username, password);
            }
            else {
            	deleteLocalFile();
            	//彈登錄頁面
            	info.username = username;
            	info.password = password;
            	ControlUI.getInstance().showLogin(context, ControlUI.LOGIN_TYPE.REG);
            	PlatformManager.getInstance().sendResult(-2, resultMessage);
            }
        }
    };
}
