package com.mivorio.dev825100.app981666;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display measures that grids are laid out from.
 */
public final class DisplayHelper {
    private DisplayHelper() {
    }

    /** The width a grid is designed for: the shorter display side, in pixels. */
    public static int getBaseWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** True when the display is now wider or narrower than the base width (e.g. landscape). */
    public static boolean shouldAdjustColumns(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels != getBaseWidth(context);
    }
}
