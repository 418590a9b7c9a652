/*
 * Holds decoded asset drawables in one process-wide LRU cache whose limit is counted in bytes. A
 * lookup that misses may start the ImageLoadTask it is given. That task decodes in the background
 * and later calls putDrawable, so the caller gets null now and the image arrives through the task.
 */
package com.mivorio.dev750372.app905565;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's memory cache of decoded asset images, keyed by asset path and bounded by bytes.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache() {
        // An eighth of the heap limit, in bytes: with 256 MB that is 32 MB, or about ten 1080 ×
        // 720 ARGB_8888 bitmaps of 3,110,400 bytes each.
        drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(final String assetPath, final BitmapDrawable drawable) {
                // Weighing entries by bitmap bytes turns the limit above into a byte budget rather
                // than an entry count.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls still create just one cache.
     */
    public static synchronized ImageCache getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * @param task started to load the image when it is not cached; may be null
     * @return the cached drawable, or null when it is not cached
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadTask task) {
        final BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable == null && task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void putDrawable(final String assetPath, final BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
