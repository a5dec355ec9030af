package com.ixlerel.dev352399.app751528;

import android.os.Environment;

/**
 * Switches and checks of the audio cache.
 */
public class FlagUtils {
    /** Whether this build caches audio downloads. */
    private static final boolean CACHING_ENABLED = true;

    public static boolean isEnabled() {
        return CACHING_ENABLED;
    }

    /** Whether the external storage, which holds the downloaded audio, is mounted and writable. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
