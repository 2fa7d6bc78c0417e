/*
 * Passes a click on to onNoDoubleClick only when at least one second of uptime has passed since
 * the last accepted click on this instance.
 */
package com.renterix.dotop.ddkz.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus the delay lets the first click through, even right after boot.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
