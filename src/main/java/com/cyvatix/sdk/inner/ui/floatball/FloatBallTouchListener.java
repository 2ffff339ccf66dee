/*
 * Turns raw touch events on the floating ball into drags, taps and edge docking, writing the
 * results straight into FloatBall's shared fields. Down records the start point; move drags the
 * ball once the finger passes the touch slop and pins it at the top or bottom edge. Up uses the
 * same slop test to tell a tap from a drag. A tap snaps the ball to the nearer side and toggles
 * the menu, and a drag sticks it to the nearer side at the release height. Each release then
 * queues a docking message for the final position five seconds later, replacing any earlier one.
 */
package com.cyvatix.sdk.inner.ui.floatball;

import android.view.MotionEvent;
import android.view.View;

class FloatBallTouchListener implements View.OnTouchListener {
    final FloatBall floatBall;

    FloatBallTouchListener(FloatBall floatBall) {
        this.floatBall = floatBall;
    }

    public boolean onTouch(View view, MotionEvent event) {

        // Each event refreshes the current point, which move and up compare with the down point;
        // raw coordinates are screen-relative, like the window position.
        floatBall.touchX = event.getRawX();
        floatBall.touchY = event.getRawY();
        // Clears the half-hidden docking padding so a touched ball shows in full.
        floatBall.ballView.setPadding(0, 0, 0, 0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                floatBall.downX = event.getRawX();
                floatBall.downY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = floatBall.downX - floatBall.touchX;
                float dy = floatBall.downY - floatBall.touchY;
                // only a move beyond the touch slop drags the ball
                if (Math.abs(dx) >= floatBall.touchSlop
                        || Math.abs(dy) >= floatBall.touchSlop) {
                    // Near the top the ball is pinned at y 0 and near the bottom at screenHeight -
                    // ballSize; with ballSize 100 and screenHeight 1920, a touch at y 1900 is past
                    // 1870 and places it at 1820.
                    if (floatBall.touchY < floatBall.ballSize / 2) {
                        floatBall.update((int) event.getRawX()
                                - floatBall.ballSize / 2,
                                0);
                    } else if (floatBall.touchY > floatBall.screenHeight
                            - floatBall.ballSize / 2) {
                        floatBall.update((int) event.getRawX()
                                - floatBall.ballSize / 2, floatBall.screenHeight
                                - floatBall.ballSize);
                    } else {
                        // Otherwise the ball's centre follows the finger.
                        floatBall.update((int) event.getRawX()
                                - floatBall.ballSize / 2, (int) event.getRawY()
                                - floatBall.ballSize / 2);
                    }
                    // A drag closes an open menu and flips menuShown back, so the next tap opens
                    // it again.
                    if (floatBall.menu.isShowing()) {
                        floatBall.menu.dismiss();
                        floatBall.menuShown = !floatBall.menuShown;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                float upDx = floatBall.downX - floatBall.touchX;
                float upDy = floatBall.downY - floatBall.touchY;
                // Same slop test as in move: with touchSlop 8, a release 5 px from the down point
                // counts as a tap.
                if (Math.abs(upDx) < floatBall.touchSlop
                        && Math.abs(upDy) < floatBall.touchSlop) {

                    // a tap: snap to the nearer edge and toggle the menu
                    if (floatBall.touchX < floatBall.screenWidth / 2) {
                        floatBall.atLeft = true;
                        floatBall.posX = 0.0F;
                    } else {
                        floatBall.atLeft = false;
                        floatBall.posX = floatBall.screenWidth - floatBall.ballSize;
                    }

                    // A tap keeps the current posY and only moves the ball sideways.
                    floatBall.update((int) floatBall.posX, (int) floatBall.posY);
                    if (!floatBall.menuShown) {
                        floatBall.showMenu();
                    } else {
                    	floatBall.hideMenu();
                    }
                    // Flipped after either branch so it tracks the state this tap asked for.
                    floatBall.menuShown = !floatBall.menuShown;
                } else {
                    // end of a drag: stick to the nearer edge at the release height
                    if (floatBall.touchX < floatBall.screenWidth / 2) {
                        floatBall.atLeft = true;
                        floatBall.posX = 0.0F;
                        // Half the ball is subtracted so its centre stays level with the release
                        // point.
                        floatBall.posY = event.getRawY() - floatBall.ballSize / 2;
                    } else {
                        floatBall.atLeft = false;
                        floatBall.posX = floatBall.screenWidth - floatBall.ballSize;
                        floatBall.posY = event.getRawY() - floatBall.ballSize / 2;
                    }
                    floatBall.update((int) floatBall.posX, (int) floatBall.posY);
                }

                // Cancels a dock still pending from an earlier release, so only the latest
                // position is docked.
                floatBall.handler.removeMessages(0);

                floatBall.message = floatBall.handler.obtainMessage();
                floatBall.message.what = 0;
                floatBall.message.arg1 = (int) floatBall.posX;
                floatBall.message.arg2 = (int) floatBall.posY;

                // FloatBall's handler docks the ball at arg1, arg2 after 5000 ms, unless a later
                // release or destroy removes the message first.
                floatBall.handler.sendMessageDelayed(floatBall.message, 5000);
                break;
        }
        // Consuming every event keeps the gesture coming here, since a view only receives move and
        // up after returning true for down.
        return true;
    }
}
