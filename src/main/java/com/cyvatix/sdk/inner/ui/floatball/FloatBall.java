package com.cyvatix.sdk.inner.ui.floatball;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvatix.sdk.inner.ui.uiUtils;

/**
 * The platform's ball over the game's window: it starts at the left edge, FloatBallTouchListener
 * drags it and toggles its menu, and 5 s after a release the idle ball docks.
 */
public class FloatBall
{
    
    /**
     * Static, so every FloatBall shares one activity and the last setActivity call wins.
     */
    private static Activity activity;
    private static FloatBall instance;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    final ImageView ballView;
    final FloatMenu menu;
    final int ballSize = ScreenUtil.dip2px(50);
    final int touchSlop;
    final int screenWidth;
    final int screenHeight;
    float touchX;
    float touchY;
    float downX;
    float downY;
    float posX;
    float posY;
    boolean atLeft = true;
    boolean menuShown;
    Message message;

    /**
     * Message 0 docks the idle ball at arg1, arg2: its image keeps to the half at the screen's
     * edge through the padding, which the next touch resets.
     */
    final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                update(msg.arg1, msg.arg2);
                int half = ballSize / 2;
                ballView.setPadding(atLeft ? 0 : half, 0, atLeft ? half : 0, 0);
            }
        }
    };
    
    public static void setActivity(Activity activity)
    {
        FloatBall.activity = activity;
    }

    /**
     * The ball, shown in the activity's window the first time.
     */
    public static FloatBall getInstance()
    {
        if (instance == null)
        {
            instance = new FloatBall();
        }
        return instance;
    }

    private FloatBall()
    {
        windowManager = activity.getWindowManager();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        menu = new FloatMenu(activity);
        ballView = new ImageView(activity);
        ballView.setImageResource(uiUtils.getResId("qiqu_float_ball", "mipmap"));
        ballView.setOnTouchListener(new FloatBallTouchListener(this));
        posY = screenHeight / 3;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ballSize;
        params.height = ballSize;
        params.x = (int) posX;
        params.y = (int) posY;
        windowManager.addView(ballView, params);
    }

    public void update(int x, int y)
    {
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(ballView, params);
    }

    /**
     * Opens the menu beside the ball, on the side away from the edge.
     */
    void showMenu()
    {
        int x = atLeft ? ballSize : (int) posX - menu.contentSize;
        menu.showAtLocation(ballView, Gravity.LEFT | Gravity.TOP, x, (int) posY);
    }

    public void hideMenu()
    {
        if (menu.isShowing())
        {
            menu.dismiss();
        }
    }

    /**
     * Takes the ball off the window; the next getInstance shows a new one.
     */
    public void destroy()
    {
        hideMenu();
        handler.removeMessages(0);
        windowManager.removeView(ballView);
        instance = null;
    }
}
