/*
 * Builds the ball's popup menu as a horizontal row of seven icon buttons. Their summed width,
 * contentSize, lets FloatBall place the popup to the left of a ball docked on the right. A click
 * on an icon opens the matching web page through ControlUI and closes the menu. The logout icon
 * instead asks for confirmation in a dialog built on the platform's context, and confirming logs
 * out and removes the ball. Icon clicks are ignored while that dialog is showing.
 */
package com.cyvatix.sdk.inner.ui.floatball;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cyvatix.sdk.inner.platform.ControlUI;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.floatmenu.MenuItem;
import com.cyvatix.sdk.inner.ui.uiUtils;

import java.util.ArrayList;

public class FloatMenu extends PopupWindow implements View.OnClickListener
{
    /**
     * 45 dp in pixels; each icon adds this to contentSize.
     */
    private int iconSize = ScreenUtil.dip2px(45);
    /**
     * Seven times iconSize, summed in the constructor; with iconSize 135 px it comes to 945 px.
     */
    public int contentSize;
    private Context context = null;
    /**
     * Kept so onClick can ignore icons while the logout confirmation is open, and so the cancel
     * button can dismiss it.
     */
    private AlertDialog dialog = null;
    private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    
    private ImageView userIcon;
    private ImageView gameIcon;
    private ImageView newsIcon;
    private ImageView giftIcon;
    private ImageView serviceIcon;
    private ImageView logoutIcon;
    private ImageView bbsIcon;
    
	public FloatMenu(Context context)
    {
        
        this.context = context;
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        
        // 用户中心
        userIcon = new ImageView(context);
        // The minimum size gives each icon an iconSize slot; the same setup repeats for every icon
        // below.
        userIcon.setMinimumWidth(iconSize);
        userIcon.setMinimumHeight(iconSize);
        userIcon.setImageResource(uiUtils.getResId("qiqu_menu_user", "mipmap"));
        contentSize += iconSize;
        userIcon.setPadding(3, 0, 3, 0);
        userIcon.setOnClickListener(this);
        
        // 推荐游戏
        gameIcon = new ImageView(context);
        gameIcon.setMinimumWidth(iconSize);
        gameIcon.setMinimumHeight(iconSize);
        gameIcon.setImageResource(uiUtils.getResId("qiqu_menu_game", "mipmap"));
        contentSize += iconSize;
        gameIcon.setPadding(3, 0, 3, 0);
        gameIcon.setOnClickListener(this);

        newsIcon = new ImageView(context);
        newsIcon.setMinimumWidth(iconSize);
        newsIcon.setMinimumHeight(iconSize);
        newsIcon.setImageResource(uiUtils.getResId("qiqu_menu_news", "mipmap"));
        contentSize += iconSize;
        newsIcon.setPadding(3, 0, 3, 0);
        newsIcon.setOnClickListener(this);
             
        // 礼包
        giftIcon = new ImageView(context);
        giftIcon.setMinimumWidth(iconSize);
        giftIcon.setMinimumHeight(iconSize);
        giftIcon.setImageResource(uiUtils.getResId("qiqu_menu_gift", "mipmap"));
        contentSize += iconSize;
        giftIcon.setPadding(3, 0, 3, 0);
        giftIcon.setOnClickListener(this);
        
        // 客服
        serviceIcon = new ImageView(context);
        serviceIcon.setMinimumWidth(iconSize);
        serviceIcon.setMinimumHeight(iconSize);
        serviceIcon.setImageResource(uiUtils.getResId("qiqu_menu_service", "mipmap"));
        contentSize += iconSize;
        serviceIcon.setPadding(3, 0, 3, 0);
        serviceIcon.setOnClickListener(this);
        
        // 注销
        logoutIcon = new ImageView(context);
        logoutIcon.setMinimumWidth(iconSize);
        logoutIcon.setMinimumHeight(iconSize);
        logoutIcon.setImageResource(uiUtils.getResId("qiqu_menu_logout", "mipmap"));
        logoutIcon.setPadding(3, 0, 3, 0);
        contentSize += iconSize;
        logoutIcon.setOnClickListener(this);
        
        // bbs
        bbsIcon = new ImageView(context);
        bbsIcon.setMinimumWidth(iconSize);
        bbsIcon.setMinimumHeight(iconSize);
        bbsIcon.setImageResource(uiUtils.getResId("qiqu_menu_bbs", "mipmap"));
        contentSize += iconSize;
        bbsIcon.setPadding(3, 0, 3, 0);
        bbsIcon.setOnClickListener(this);
        
        // Display order differs from creation order: the forum icon sits before service and
        // logout.
        layout.addView(userIcon);
        layout.addView(gameIcon);
        layout.addView(newsIcon);
        layout.addView(giftIcon);
        layout.addView(bbsIcon);
        layout.addView(serviceIcon);
        layout.addView(logoutIcon);
        
        // The popup sizes itself to the icon row rather than to contentSize.
        setContentView(layout);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
    }
    
    public void showLogoutConfirm()
    {
        // Closes the menu before the dialog opens; the dialog is built on the platform's context,
        // not on this popup's.
        FloatBall.getInstance().hideMenu();
        Context context = PlatformManager.getInstance().getContext();
        dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("提示");
        dialog.setMessage("你确定要注销本账号吗？");
        // Confirm is the neutral button and cancel the positive one.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Logs out before the ball is removed; after destroy, the next
                // FloatBall.getInstance creates a new ball.
                PlatformManager.getInstance().logout();
                FloatBall.getInstance().hideMenu();
                FloatBall.getInstance().destroy();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only dismisses: the reference stays, but isShowing turns false, so icon clicks
                // work again.
                FloatMenu.this.dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    @Override
    public void onClick(View v)
    {
        if (dialog != null && dialog.isShowing())
        {
            return;
        }
        // Icons are matched by identity against the fields set in the constructor.
        if (v == gameIcon)
        {
        	ControlUI.getInstance().showWebPage(ControlUI.WEB_TYPE.GAME);
        }
        else if (v == giftIcon)
        {
        	ControlUI.getInstance().showWebPage(ControlUI.WEB_TYPE.GIFT);
        }
        else if(v == newsIcon){
        	ControlUI.getInstance().showWebPage(ControlUI.WEB_TYPE.NEWS);
        }
        else if (v == serviceIcon)
        {
        	ControlUI.getInstance().showWebPage(ControlUI.WEB_TYPE.SERVICE);
        }
        else if (v == userIcon)
        {
        	ControlUI.getInstance().showWebPage(ControlUI.WEB_TYPE.USER);
        }
        else if (v == logoutIcon)
        {
            showLogoutConfirm();
        }
        else if(v == bbsIcon){
        	ControlUI.getInstance().showWebPage(ControlUI.WEB_TYPE.BBS);
        }
        // Runs for every icon, including logout, whose menu was already hidden in
        // showLogoutConfirm; hideMenu checks isShowing, so the second call does nothing.
        FloatBall.getInstance().hideMenu();
    }
}
