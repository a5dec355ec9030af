package com.ixlerel.dev352399.app751528;

import android.app.Activity;
import android.content.Intent;

/**
 * How the galleries set a wallpaper: through the "set as" chooser, and where no app takes that,
 * through the system's wallpaper picker.
 */
public class WallpaperHelper {

    /** Whether the "set as" chooser is used even on releases before API 9. */
    public static boolean isChooserPreferred() {
        return true;
    }

    /** Whether a wallpaper picker can be opened in place of the chooser. */
    public static boolean hasFallback() {
        AndromoApplication app = AndromoApplication.getInstance();
        return app != null && new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(app.getPackageManager()) != null;
    }

    /** Opens the wallpaper picker. */
    public static void runFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
