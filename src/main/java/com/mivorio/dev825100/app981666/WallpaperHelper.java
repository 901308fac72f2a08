package com.mivorio.dev825100.app981666;

import android.app.Activity;
import android.content.Intent;

/**
 * Ways to set a wallpaper besides the "Set as" chooser.
 */
public final class WallpaperHelper {
    /** Build setting: whether releases before Gingerbread offer the "Set as" chooser too. */
    private static final boolean SET_AS_CHOOSER = true;

    private WallpaperHelper() {
    }

    public static boolean supportsSetAsChooser() {
        return SET_AS_CHOOSER;
    }

    /** True when the system's own wallpaper picker can be opened. */
    public static boolean hasChooserFallback() {
        MivorioApplication app = MivorioApplication.getInstance();
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(app.getPackageManager()) != null;
    }

    public static void showChooserFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
