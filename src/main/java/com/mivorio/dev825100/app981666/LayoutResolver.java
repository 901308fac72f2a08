package com.mivorio.dev825100.app981666;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.TypedValue;

/**
 * Reads an activity's theme and the colours it sets.
 */
public final class LayoutResolver {
    private LayoutResolver() {
    }

    /** The theme the manifest gives the activity, or else the application's theme. */
    public static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /** The theme's window background colour (android:colorBackground). */
    public static int resolveWindowColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }
}
