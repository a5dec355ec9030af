package com.ixlerel.dev352399.app751528;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that a screen opens.
 */
public class ActivityLauncher {

    public static void launch(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
