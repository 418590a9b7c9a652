/*
 * Drives the photo index under Robolectric with real graphics, with image loads run synchronously
 * so thumbnails are in place after setup. It checks that each thumbnail is square, spaced and
 * shows the right asset, and that a second bind is served from ImageCache. It also checks that a
 * tap opens the viewer on the tapped photo, that destroying the screen drops the adapter, and that
 * a load for a reused view only fills the cache.
 */
package com.mivorio.dev750372.app905565;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIndexTest {

    /**
     * Kept so a test can walk the index through pause, stop and destroy.
     */
    private ActivityController<Gallery188984> controller;
    private Gallery188984 index;
    private RecyclerView grid;

    @Before
    public void startIndex() {
        // Loads run at once on the main thread, and their results arrive when it idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(Gallery188984.class).setup();
        index = controller.get();
        Screens.idle();
        grid = (RecyclerView) index.findViewById(R.id.recycler);
    }

    /**
     * Child index equals adapter position only while every item is laid out from the top; the
     * first test checks that all items are children.
     */
    private ImageView thumbnail(final int position) {
        return (ImageView) grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /**
     * Comparing the centre pixel works whatever size the shown bitmap was sampled to.
     */
    private static int centreOf(final Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void gridShowsEachDecodedThumbnailSquareAndSpacedAndReusesTheCache() throws Exception {
        final String[] files = index.getResources().getStringArray(R.array.Gallery188984_photo_index_files);
        assertEquals(files.length, grid.getChildCount());
        for (int i = 0; i < files.length; i++) {
            final ImageView thumbnail = thumbnail(i);
            assertTrue(thumbnail.getWidth() > 0);
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
            final Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            try (InputStream in = index.getAssets().open(Screens.FOLDER + files[i])) {
                final int expected = centreOf(BitmapFactory.decodeStream(in));
                final int actual = centreOf(shown);
                // A tolerance of 11 per channel allows for resampling when the thumbnail was
                // decoded at a smaller size.
                assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
            }
        }
        // The gap between the first two cells is the full 4 dp: 4 pixels at a density of 1, made
        // of 2 on each side.
        final int spacing = (int) (4 * index.getResources().getDisplayMetrics().density);
        assertEquals(spacing, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());

        final Object shown = thumbnail(0).getDrawable();
        // From here any new load fails the test. ImageCache.getDrawable starts a task only on a
        // miss, so a hit never reaches this executor.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            throw new AssertionError("decoded again");
        });
        // Rebinding every item makes each thumbnail ask the cache again.
        grid.getAdapter().notifyDataSetChanged();
        Screens.idle();
        assertSame(shown, thumbnail(0).getDrawable());
    }

    @Test
    public void tappingAThumbnailOpensTheViewerOnThatPhoto() {
        grid.getChildAt(2).performClick();

        final Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery188984_Content.class.getName(), started.getComponent().getClassName());
        // The index passes the tapped position as the index_position extra.
        assertEquals(2, started.getIntExtra("index_position", -1));
        final Gallery188984_Content viewer = Robolectric.buildActivity(Gallery188984_Content.class, started).setup().get();
        // Built from the very intent the index started, so the viewer reads the extra as it would
        // on a device.
        assertEquals(2, viewer.pager.getCurrentItem());
    }

    @Test
    public void leavingTheScreenDetachesTheGridAndDropsItsAdapter() {
        assertNotNull(grid.getAdapter());
        // Walks the lifecycle to destroy, as leaving the screen would.
        controller.pause().stop().destroy();

        assertNull(grid.getAdapter());
    }

    @Test
    public void aLoadShowsItsImageOnlyWhileTheViewStillWaitsForIt() {
        final String harbour = Screens.FOLDER + "harbour_thumb.jpg";
        final ImageView view = new ImageView(index);
        // The fixed 40 × 40 size becomes the task's target, since the constructor takes positive
        // layout sizes.
        view.setLayoutParams(new LinearLayout.LayoutParams(40, 40));
        view.setTag(harbour);
        final ImageLoadTask task = new ImageLoadTask(view, harbour);
        // Re-tagging after the task is built stands for the view being reused for another photo
        // before the load ends.
        view.setTag(Screens.FOLDER + "meadow_thumb.jpg");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Screens.idle();

        // The tag no longer matches, so onPostExecute leaves the view empty.
        assertNull(view.getDrawable());
        // A null task makes this a pure lookup, so no second load starts.
        final BitmapDrawable cached = ImageCache.getInstance(index).getDrawable(harbour, null);
        assertEquals(40, cached.getBitmap().getWidth());
    }
}
