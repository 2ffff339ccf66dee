package com.cyvatix.sdk.inner.ui.floatball;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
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
    private final ImageView ballView;
    private final FloatMenu menu;
    private final int ballSize = ScreenUtil.dip2px(50);
    private final int touchSlop;
    private final int screenWidth;
    private final int screenHeight;
    private float touchX;
    private float touchY;
    private float downX;
    private float downY;
    private float posX;
    private float posY;
    private boolean atLeft = true;
    private boolean menuShown;
    private Message message;

    /**
     * Message 0 docks the idle ball at arg1, arg2: its image keeps to the half at the screen's
     * edge through the padding, which the next touch resets.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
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
    static void showMenu(FloatBall ball)
    {
        int x = ball.atLeft ? ball.ballSize : (int) ball.posX - ball.menu.contentSize;
        ball.menu.showAtLocation(ball.ballView, Gravity.LEFT | Gravity.TOP, x, (int) ball.posY);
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

    static void setTouchX(FloatBall ball, float touchX)
    {
        ball.touchX = touchX;
    }

    static void setTouchY(FloatBall ball, float touchY)
    {
        ball.touchY = touchY;
    }

    static float getTouchX(FloatBall ball)
    {
        return ball.touchX;
    }

    static float getTouchY(FloatBall ball)
    {
        return ball.touchY;
    }

    static void setDownX(FloatBall ball, float downX)
    {
        ball.downX = downX;
    }

    static void setDownY(FloatBall ball, float downY)
    {
        ball.downY = downY;
    }

    static float getDownX(FloatBall ball)
    {
        return ball.downX;
    }

    static float getDownY(FloatBall ball)
    {
        return ball.downY;
    }

    static void setPosX(FloatBall ball, float posX)
    {
        ball.posX = posX;
    }

    static void setPosY(FloatBall ball, float posY)
    {
        ball.posY = posY;
    }

    static float getPosX(FloatBall ball)
    {
        return ball.posX;
    }

    static float getPosY(FloatBall ball)
    {
        return ball.posY;
    }

    static void setAtLeft(FloatBall ball, boolean atLeft)
    {
        ball.atLeft = atLeft;
    }

    static void setMenuShown(FloatBall ball, boolean menuShown)
    {
        ball.menuShown = menuShown;
    }

    static boolean isMenuShown(FloatBall ball)
    {
        return ball.menuShown;
    }

    static View getBallView(FloatBall ball)
    {
        return ball.ballView;
    }

    static FloatMenu getMenu(FloatBall ball)
    {
        return ball.menu;
    }

    static int getTouchSlop(FloatBall ball)
    {
        return ball.touchSlop;
    }

    static int getBallSize(FloatBall ball)
    {
        return ball.ballSize;
    }

    static int getScreenWidth(FloatBall ball)
    {
        return ball.screenWidth;
    }

    static int getScreenHeight(FloatBall ball)
    {
        return ball.screenHeight;
    }

    static Handler getHandler(FloatBall ball)
    {
        return ball.handler;
    }

    static void setMessage(FloatBall ball, Message message)
    {
        ball.message = message;
    }

    static Message getMessage(FloatBall ball)
    {
        return ball.message;
    }
}
