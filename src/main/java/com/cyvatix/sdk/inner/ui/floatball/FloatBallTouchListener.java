package com.cyvatix.sdk.inner.ui.floatball;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the ball with the finger and snaps it to the nearer side edge on release. A release within
 * the touch slop of the down point counts as a tap and toggles the menu.
 */
class FloatBallTouchListener implements View.OnTouchListener {
    final FloatBall floatBall;

    FloatBallTouchListener(FloatBall floatball) {
        this.floatBall = floatball;
    }

    public boolean onTouch(View view, MotionEvent motionevent) {

        // Raw screen coordinates are stored on every event, so MOVE and UP are measured against
        // the DOWN point in the same space.
        FloatBall.setTouchX(this.floatBall, motionevent.getRawX());
        FloatBall.setTouchY(this.floatBall, motionevent.getRawY());
        FloatBall.getBallView(this.floatBall).setPadding(0, 0, 0, 0);
        switch (motionevent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                FloatBall.setDownX(this.floatBall, motionevent.getRawX());
                FloatBall.setDownY(this.floatBall, motionevent.getRawY());
                break;

            case MotionEvent.ACTION_MOVE:
                float f = FloatBall.getDownX(this.floatBall) - FloatBall.getTouchX(this.floatBall);
                float f1 = FloatBall.getDownY(this.floatBall) - FloatBall.getTouchY(this.floatBall);
                // only a move beyond the touch slop drags the ball
                if (Math.abs(f) >= (float) FloatBall.getTouchSlop(this.floatBall)
                        || Math.abs(f1) >= (float) FloatBall.getTouchSlop(this.floatBall)) {
                    // Vertical clamp while dragging: near the top the ball's top is held at 0,
                    // near the bottom at screenHeight - ballSize, and otherwise the ball is
                    // centred on the finger. With ballSize 100 and the finger at y=30, the top is
                    // 0 instead of -20.
                    if (FloatBall.getTouchY(this.floatBall) < FloatBall.getBallSize(this.floatBall) / 2) {
                        this.floatBall.update((int) motionevent.getRawX()
                                - FloatBall.getBallSize(this.floatBall) / 2,
                                0);
                    } else if (FloatBall.getTouchY(this.floatBall) > FloatBall.getScreenHeight(this.floatBall)
                            - FloatBall.getBallSize(this.floatBall) / 2) {
                        this.floatBall.update((int) motionevent.getRawX()
                                - FloatBall.getBallSize(this.floatBall) / 2, FloatBall.getScreenHeight(this.floatBall)
                                - FloatBall.getBallSize(this.floatBall));
                    } else {
                        this.floatBall.update((int) motionevent.getRawX()
                                - FloatBall.getBallSize(this.floatBall) / 2, (int) motionevent.getRawY()
                                - FloatBall.getBallSize(this.floatBall) / 2);
                    }
                    // Dragging closes an open menu and flips the flag, so the next tap opens it
                    // again.
                    if (FloatBall.getMenu(this.floatBall).isShowing()) {
                        FloatBall.getMenu(this.floatBall).dismiss();
                        FloatBall.setMenuShown(this.floatBall, !FloatBall.isMenuShown(this.floatBall));
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                float f2 = FloatBall.getDownX(this.floatBall) - FloatBall.getTouchX(this.floatBall);
                float f3 = FloatBall.getDownY(this.floatBall) - FloatBall.getTouchY(this.floatBall);
                // Strict < here is the exact opposite of the >= drag test in MOVE, so every
                // gesture is either a tap or a drag.
                if (Math.abs(f2) < (float) FloatBall.getTouchSlop(this.floatBall)
                        && Math.abs(f3) < (float) FloatBall.getTouchSlop(this.floatBall)) {

                    // a tap: snap to the nearer edge and toggle the menu
                    if (FloatBall.getTouchX(this.floatBall) < FloatBall.getScreenWidth(this.floatBall) / 2) {
                        FloatBall.setAtLeft(this.floatBall, true);
                        FloatBall.setPosX(this.floatBall, 0.0F);
                    } else {
                        FloatBall.setAtLeft(this.floatBall, false);
                        FloatBall.setPosX(this.floatBall,
                                FloatBall.getScreenWidth(this.floatBall) - FloatBall.getBallSize(this.floatBall));
                    }

                    // On a tap only X changes; posY keeps its previous value.
                    this.floatBall.update((int) FloatBall.getPosX(this.floatBall), (int) FloatBall.getPosY(this.floatBall));
                    if (!FloatBall.isMenuShown(this.floatBall)) {
                        FloatBall.showMenu(this.floatBall);
                    } else {
                    	this.floatBall.hideMenu();
                    }
                    // Flipped after acting on the old value, so showMenu runs when the flag was
                    // false and hideMenu when it was true.
                    FloatBall.setMenuShown(this.floatBall, !FloatBall.isMenuShown(this.floatBall));
                } else {
                    // end of a drag: stick to the nearer edge at the release height
                    if (FloatBall.getTouchX(this.floatBall) < FloatBall.getScreenWidth(this.floatBall) / 2) {
                        // Y is the finger centre, without the top and bottom clamp used during
                        // MOVE.
                        FloatBall.setAtLeft(this.floatBall, true);
                        FloatBall.setPosX(this.floatBall, 0.0F);
                        FloatBall.setPosY(this.floatBall,
                                motionevent.getRawY() - FloatBall.getBallSize(this.floatBall) / 2);
                    } else {
                        FloatBall.setAtLeft(this.floatBall, false);
                        FloatBall.setPosX(this.floatBall,
                                FloatBall.getScreenWidth(this.floatBall) - FloatBall.getBallSize(this.floatBall));
                        FloatBall.setPosY(this.floatBall,
                                motionevent.getRawY() - FloatBall.getBallSize(this.floatBall) / 2);
                    }
                    this.floatBall.update((int) FloatBall.getPosX(this.floatBall), (int) FloatBall.getPosY(this.floatBall));
                }

                // Only one message 0 is pending at a time. Each release restarts the 5 s delay and
                // carries the final position in arg1 and arg2.
                FloatBall.getHandler(this.floatBall).removeMessages(0);

                FloatBall.setMessage(this.floatBall, FloatBall.getHandler(this.floatBall).obtainMessage());
                FloatBall.getMessage(this.floatBall).what = 0;
                FloatBall.getMessage(this.floatBall).arg1 = (int) FloatBall.getPosX(this.floatBall);
                FloatBall.getMessage(this.floatBall).arg2 = (int) FloatBall.getPosY(this.floatBall);

                FloatBall.getHandler(this.floatBall).sendMessageDelayed(FloatBall.getMessage(this.floatBall), 5000);
                break;
        }
        // Every event is consumed; returning false on DOWN would stop MOVE and UP from being
        // delivered.
        return true;
    }
}
