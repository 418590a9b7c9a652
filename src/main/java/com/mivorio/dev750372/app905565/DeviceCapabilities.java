/*
 * Reports whether the device forbids setting the wallpaper, asking WallpaperManager through the
 * application context that MivorioApplication keeps.
 */
package com.mivorio.dev750372.app905565;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device lets the app do.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {}

    /**
     * @return true when the device forbids setting the wallpaper; releases before Nougat cannot
     * forbid it
     */
    public static boolean isWallpaperRestricted() {
        // isSetWallpaperAllowed exists only from Nougat on, so older releases answer false without
        // calling it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        return !WallpaperManager.getInstance(MivorioApplication.getAppContext()).isSetWallpaperAllowed();
    }
}
