/*
 * Finds the theme resource for a context. An activity's manifest entry is asked first; any other
 * context, or an activity the package manager does not know, uses the application's theme.
 */
package com.mivorio.dev750372.app905565;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Theme look-ups.
 */
public final class ThemeUtils {

    private ThemeUtils() {}

    /**
     * @return the theme resource of the activity as the manifest gives it, falling back to the
     * application's theme
     */
    public static int getThemeResId(final Context context) {
        if (context instanceof Activity) {
            try {
                // getThemeResource already falls back to the application's theme when the activity
                // declares none.
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // not a manifest activity: the application's theme applies
            }
        }
        return context.getApplicationInfo().theme;
    }
}
