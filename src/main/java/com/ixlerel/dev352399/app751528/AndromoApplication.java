package com.ixlerel.dev352399.app751528;

import android.app.Application;

/**
 * The app's Application, reachable from code that has no Context at hand.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AndromoApplication getInstance() {
        return instance;
    }
}
