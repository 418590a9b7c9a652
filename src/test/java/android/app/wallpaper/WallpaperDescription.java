package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 type
 * in its method signatures, and the Android 15 runtime lacks it, so WallpaperManager cannot load
 * without a class of this name. Nothing creates or reads one on Android 15.
 */
public final class WallpaperDescription {
}
