package com.mivorio.dev825100.app981666;

/**
 * Features switched on or off when the app is built.
 */
public final class BuildFlags {
    private static final boolean WALLPAPER_DISABLED = false;

    private BuildFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }
}
