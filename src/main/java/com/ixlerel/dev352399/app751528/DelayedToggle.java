package com.ixlerel.dev352399.app751528;

import android.os.Handler;

/**
 * Runs an action every delayMillis on the main thread while running is true: its runnable posts
 * itself again after each run.
 */
public class DelayedToggle {
    public final Handler handler = new Handler();
    public final Runnable runnable;
    public long delayMillis = 500;
    public boolean running;

    public DelayedToggle(final Runnable action) {
        runnable = new Runnable() {
            @Override
            public void run() {
                action.run();
                if (running) {
                    handler.postDelayed(this, delayMillis);
                }
            }
        };
    }
}
