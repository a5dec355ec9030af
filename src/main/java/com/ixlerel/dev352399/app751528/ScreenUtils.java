package com.ixlerel.dev352399.app751528;

import android.content.Context;

/**
 * Screen measures for layouts whose columns follow the screen's width.
 */
public class ScreenUtils {
    /** A phone's width in dp: the width whose columns the adaptive grids aim at. */
    private static final int REFERENCE_WIDTH_DP = 360;

    public static boolean useAdaptiveColumns(Context context) {
        return true;
    }

    /** The reference width in pixels. */
    public static int getReferenceWidth(Context context) {
        return Math.round(REFERENCE_WIDTH_DP * context.getResources().getDisplayMetrics().density);
    }
}
