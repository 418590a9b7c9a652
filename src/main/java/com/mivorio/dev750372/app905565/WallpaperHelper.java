/*
 * Asks the package manager, through the stored application context, whether any activity handles
 * the wallpaper intents, and starts the system wallpaper picker.
 */
package com.mivorio.dev750372.app905565;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds the apps that can set the wallpaper.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {}

    /** @return true when an app takes images through ACTION_ATTACH_DATA */
    public static boolean supportsAttachDataIntent() {
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** @return true when an app takes ACTION_SET_WALLPAPER */
    public static boolean hasWallpaperPicker() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperPicker(final Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles the action, which
        // hasWallpaperPicker can tell beforehand.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(final Intent intent) {
        return !MivorioApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
