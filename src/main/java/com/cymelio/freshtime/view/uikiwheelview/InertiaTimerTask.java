/*
 * Drives the fling that follows a vertical flick on WheelView. Each run moves totalScrollY by a
 * step taken from the current velocity, slows the velocity by 20 and posts handler message 1000.
 * Once the velocity is within 20 of zero, it calls cancelFuture and posts message 2000 instead.
 */
package com.cymelio.freshtime.view.uikiwheelview;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {

    /**
     * Integer.MAX_VALUE marks that the first run has not yet set the starting velocity.
     */
    float currentVelocity = Integer.MAX_VALUE;
    final float velocityY;
    final WheelView wheelView;

    InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.wheelView = wheelView;
        this.velocityY = velocityY;
    }

    @Override
    public final void run() {
        // The first run caps the starting speed at 2000 in either direction, keeping the sign of
        // velocityY.
        if (currentVelocity == Integer.MAX_VALUE) {
            if (Math.abs(velocityY) > 2000) {
                if (velocityY > 0) {
                    currentVelocity = 2000;
                } else {
                    currentVelocity = -2000;
                }
            } else {
                currentVelocity = velocityY;
            }
        }
        if (Math.abs(currentVelocity) >= 0F && Math.abs(currentVelocity) <= 20)
            {
                wheelView.cancelFuture();
                wheelView.handler.sendEmptyMessage(2000);
                return;
            }
        // Each step is the velocity divided by 100. A velocity of 2000 moves 20 per run, and the
        // cap keeps a step at 20 or less.
        int dy = (int) (currentVelocity * 10 / 1000);
        wheelView.totalScrollY -= dy;
        if (!wheelView.isLoop) {
            float itemHeight = wheelView.itemHeightOuter;
            // Without looping, reaching either end pins the scroll at that end and sets the
            // velocity to ±40. The decay below turns that into ±20, so the next run stops.
            if (wheelView.totalScrollY <= (int) (-wheelView.initPosition * itemHeight)) {
                currentVelocity = 40f;
                wheelView.totalScrollY = (int) (-wheelView.initPosition * itemHeight);
            } else if (wheelView.totalScrollY >= (int) ((wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight)) {
                wheelView.totalScrollY = (int) ((wheelView.items.size() - 1 - wheelView.initPosition) * itemHeight);
                currentVelocity = -40f;
            }
        }
        if (currentVelocity < 0.0F)
            currentVelocity += 20;
        else
            currentVelocity -= 20;
        wheelView.handler.sendEmptyMessage(1000);
    }
}
