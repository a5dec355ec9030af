package com.ixlerel.dev352399.app751528;

/**
 * Switches set when the app is built.
 */
public class BuildFlags {
    /** When true, the galleries offer no wallpaper action. */
    private static final boolean WALLPAPER_DISABLED = false;

    public static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }
}
