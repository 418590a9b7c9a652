/*
 * Converts a fixed 360 dp reference width to pixels and compares the screen's pixel width with it,
 * so that layouts can decide whether to change their column count.
 */
package com.mivorio.dev750372.app905565;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen measures for layouts that fit their columns to the screen.
 */
public final class DisplayUtils {

    /** Width of the screen that the layouts were designed for. */
    private static final float REFERENCE_WIDTH_DP = 360;

    private DisplayUtils() {}

    /** @return true when the screen is wider than the reference width */
    public static boolean shouldAdjustColumns(final Context context) {
        // Strictly greater: at xhdpi the reference is 720 pixels, so a 720-pixel screen answers
        // false and a 1080-pixel one answers true.
        return context.getResources().getDisplayMetrics().widthPixels > getReferenceWidth(context);
    }

    /** @return the reference width in pixels */
    public static int getReferenceWidth(final Context context) {
        // The cast drops any fraction of a pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFERENCE_WIDTH_DP,
                context.getResources().getDisplayMetrics());
    }
}
