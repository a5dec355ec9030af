package com.ixlerel.dev352399.app751528;

import android.content.Context;
import android.util.TypedValue;

/**
 * The app's configuration values, read from its theme and resources.
 */
public class AppConfig {

    /** The theme's primary colour. */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    public static String getAppName(Context context, int themeColor) {
        return context.getString(R.string.app_name);
    }
}
