/*
 * Loads one asset image in two passes. A bounds-only decode reads its size, a power-of-two sample
 * size is chosen against the target size fixed in the constructor, and a second decode produces
 * the bitmap. The result comes back on the main thread, where it is always cached. It is shown
 * only if the view is still alive and still tagged with the same path, since a reused view may be
 * waiting for another image.
 */
package com.mivorio.dev750372.app905565;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset image off the main thread, scaled down to the size of its view, stores it in
 * the {@link ImageCache} and shows it in the view unless the view has been tagged with another
 * path meanwhile.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    /**
     * Weak, so a pending load does not keep a discarded view and its activity in memory.
     */
    private final WeakReference<ImageView> viewRef;
    private final String assetPath;
    private final Resources resources;
    private final AssetManager assets;
    private final ImageCache imageCache;
    private final int targetWidth;
    private final int targetHeight;

    public ImageLoadTask(final ImageView imageView, final String assetPath) {
        this.viewRef = new WeakReference<>(imageView);
        this.assetPath = assetPath;
        this.resources = imageView.getResources();
        this.assets = resources.getAssets();
        this.imageCache = ImageCache.getInstance(imageView.getContext());
        // The view's fixed size when it has one, else the screen's.
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Only positive sizes are fixed sizes; MATCH_PARENT, WRAP_CONTENT and zero fall back to
        // the screen's size.
        this.targetWidth = params != null && params.width > 0 ? params.width : metrics.widthPixels;
        this.targetHeight = params != null && params.height > 0 ? params.height : metrics.heightPixels;
    }

    @Override
    protected BitmapDrawable doInBackground(final Void... params) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the decode returns no bitmap and fills only outWidth
            // and outHeight, which stay -1 if the asset cannot be decoded, leaving the sample size
            // at 1.
            decode(options);
            // The largest power of two that keeps both sides at least the target size.
            int sampleSize = 1;
            // Integer halving: a 4000 × 3000 asset for a 40 × 40 target doubles the sample up to
            // 64, where 62 × 46 still covers the target and 128 would give only 31 wide.
            while (options.outWidth / (sampleSize * 2) >= targetWidth
                    && options.outHeight / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // The stream from the bounds pass is already closed, so decode opens the asset again.
            final Bitmap bitmap = decode(options);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            // A missing or unreadable asset yields null, so nothing is cached and a later lookup
            // starts a new load.
            return null;
        }
    }

    private Bitmap decode(final BitmapFactory.Options options) throws IOException {
        try (InputStream in = assets.open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onPostExecute(final BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // Cached even when the view has moved on, so the next request for this path is a hit.
        imageCache.putDrawable(assetPath, drawable);
        final ImageView imageView = viewRef.get();
        if (imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
