package com.ixlerel.dev352399.app751528;

import java.util.Locale;

/**
 * Formats a playback position in milliseconds as minutes and seconds, "m:ss".
 */
public class TimeFormatter {
    public static String format(int positionMillis) {
        int seconds = Math.max(positionMillis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
