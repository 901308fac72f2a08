/*
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures; Android 15's android-all jar lacks it, so WallpaperManager can't load without
 * it. Nothing in the app or the tests uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
