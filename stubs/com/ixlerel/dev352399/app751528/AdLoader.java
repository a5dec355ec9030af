package com.ixlerel.dev352399.app751528;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's door to an ad service, which this build does not have: it takes the
 * screens' calls and shows no ad.
 */
public class AdLoader {

    public static void loadAd(Activity activity, LinearLayout container) {
    }

    public static void loadAd(Activity activity, LinearLayout container, AdSettings.AdPlacement placement) {
    }

    public static void onActivityRestart() {
    }

    public static void release(Activity activity) {
    }
}
