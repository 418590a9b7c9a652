/*
 * Tests the full-screen viewer: which page it opens on, swiping, and the captions toggle across
 * pages and across recreation. It also covers the photo's aspect-ratio sizing, the long-press menu
 * and the rules AspectRatioImageView follows when measuring. Loads run on the calling thread and
 * the main looper is advanced by hand, so every wait in these tests is an explicit idle.
 */
package com.mivorio.dev750372.app905565;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Before
    public void loadImagesAtOnce() {
        // Runs each ImageLoadTask's background work on the spot, so photos are decoded before the
        // pages are checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static int captionVisibility(final Gallery188984_Content viewer, final int position) {
        return Screens.page(viewer, position).findViewById(R.id.caption_panel).getVisibility();
    }

    /**
     * Fakes a quick drag of 250 pixels to the left along the pager's middle: down at x 300, five
     * moves of 50 pixels 10 ms apart, up at x 50 after 60 ms.
     */
    private static void swipeLeft(final PhotoViewPager pager) {
        final long start = SystemClock.uptimeMillis();
        final float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int step = 1; step <= 5; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, 300 - step * 50, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 50, y, 0));
        // Advances the main looper's clock by a second so that delayed work from the gesture runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pager scrolls and settles as frames are drawn, and Robolectric draws none by
        // itself: one frame takes the last step, the next one settles.
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensOnTheNamedPageShowsItsPhotoAndTextsAndSwipesOn() {
        // With no index_position extra the viewer opens on the first page.
        assertEquals(0, Screens.openViewer(new Intent()).get().pager.getCurrentItem());

        final Gallery188984_Content viewer = Screens.openViewer(new Intent().putExtra("index_position", 1)).get();
        final Resources resources = viewer.getResources();
        assertEquals(1, viewer.pager.getCurrentItem());
        // Each round checks the current page and then swipes, so pages 1 and 2 are checked and two
        // swipes leave the pager on 3.
        for (int position = 1; position <= 2; position++) {
            final View page = Screens.page(viewer, position);
            // The photo must already have a drawable, since loads ran synchronously.
            assertNotNull(((AspectRatioImageView) page.findViewById(R.id.photo)).getDrawable());
            // Titles and captions are looked up in the arrays by page position.
            assertEquals(resources.getStringArray(R.array.Gallery188984_photo_titles)[position],
                    ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(resources.getStringArray(R.array.Gallery188984_photo_captions)[position],
                    ((TextView) page.findViewById(R.id.caption)).getText().toString());
            swipeLeft(viewer.pager);
        }
        assertEquals(3, viewer.pager.getCurrentItem());
    }

    @Test
    public void captionsItemHidesAndShowsEveryPageAndSurvivesRecreation() {
        ActivityController<Gallery188984_Content> controller = Screens.openViewer(new Intent().putExtra("index_position", 1));
        // One tap of the captions item turns captions off.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        // A second of looper time is longer than the fragment's 300 ms fade, so any fade-out has
        // ended and its end action has set the panel to GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pages 0 to 2 are the current page and its neighbours, which the pager keeps created.
        for (int position = 0; position <= 2; position++) {
            assertEquals(View.GONE, captionVisibility(controller.get(), position));
        }
        swipeLeft(controller.get().pager);
        // Page 3 is created after the toggle, so it must take the off state when its view is made.
        assertEquals(View.GONE, captionVisibility(controller.get(), 3));

        // Recreation goes through saved state, where each page stores its own captions flag.
        controller = controller.recreate();
        Screens.idle();
        assertEquals(View.GONE, captionVisibility(controller.get(), 2));

        // Toggling back turns captions on for the current page and its neighbour alike.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, captionVisibility(controller.get(), 2));
        assertEquals(View.VISIBLE, captionVisibility(controller.get(), 3));
    }

    @Test
    public void photoKeepsItsAspectRatioWithinTheSpaceOfItsPage() {
        final Gallery188984_Content viewer = Screens.openViewer(new Intent()).get();
        final View page = Screens.page(viewer, 0);
        final View photo = page.findViewById(R.id.photo);

        // The placeholder photos are 4:3; the layout gives them the page's width and 0.9 of its height.
        assertEquals(photo.getWidth() * 3, photo.getHeight() * 4, 4);
        // The photo fills one of its two limits exactly, the page's width or 0.9 of its height
        // truncated to a whole pixel.
        assertTrue(photo.getWidth() == page.getWidth() || photo.getHeight() == (int) (page.getHeight() * 0.9));
        assertTrue(photo.getWidth() <= page.getWidth() && photo.getHeight() <= page.getHeight() * 0.9);
    }

    @Test
    public void longPressOnThePhotoOpensTheViewerMenu() {
        final Gallery188984_Content viewer = Screens.openViewer(new Intent()).get();

        final AlertDialog menu = Screens.longPress(Screens.page(viewer, 0).findViewById(R.id.photo));

        assertEquals(Screens.string(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        // Compared as lists, so the order matters: setting the wallpaper comes before sharing.
        assertEquals(asList(Screens.string(R.string.photo_context_menu_wallpaper), Screens.string(R.string.photo_context_menu_share)),
                Screens.items(menu));
    }

    @Test
    public void aPageKeepsTheCaptionStateThatItGetsBeforeItsViewExists() {
        // A bare host activity, so only the fragment's own code decides the panel state.
        final FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        final PhotoViewerFragment page = PhotoViewerFragment.newInstance(Screens.FOLDER + "meadow.jpg", "Meadow", "Caption",
                true, ImageCache.getInstance(host));
        // The view does not exist yet, so this only records off, and the animate flag has nothing
        // to act on.
        page.setCaptionState(false, true);
        // commitNow runs the transaction at once, so onCreateView has applied the state by the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // GONE at once with no idling, because onCreateView applies the state without a fade.
        assertEquals(View.GONE, page.getView().findViewById(R.id.caption_panel).getVisibility());
    }

    /**
     * Builds an AspectRatioImageView inside a 1000 × 1000 ancestor whose id the attributes name,
     * with 10 pixels of padding on every side and a 100 × 200 drawable. Its content keeps a
     * width-to-height ratio of 1 to 2, and it is measured with the given specs.
     */
    private static AspectRatioImageView measured(final String adjust, final int width, final int height,
                                                 final int widthMode, final int heightMode) {
        final AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectAdjust, adjust)
                .addAttribute(R.attr.aspectRatioViewId, "@id/photo_frame")
                .addAttribute(R.attr.aspectWidthRatio, "0.5")
                .addAttribute(R.attr.aspectHeightRatio, "0.5")
                .build();
        final android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        final FrameLayout ancestor = new FrameLayout(activity);
        ancestor.setId(R.id.photo_frame);
        // The fixed 1000 × 1000 size is what the 0.5 fractions apply to: half of it is 500, and
        // the padding leaves 480.
        activity.setContentView(ancestor, new ViewGroup.LayoutParams(1000, 1000));
        final AspectRatioImageView view = new AspectRatioImageView(ancestor.getContext(), attrs);
        ancestor.addView(view);
        view.setPadding(10, 10, 10, 10);
        final ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(100);
        drawable.setIntrinsicHeight(200);
        view.setImageDrawable(drawable);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
        return view;
    }

    @Test
    public void aspectRatioImageViewMeasureRules() {
        final int exactly = View.MeasureSpec.EXACTLY;
        final int atMost = View.MeasureSpec.AT_MOST;
        // Both sides: the space left by the ancestor's fractions, 480 x 480, holds 240 x 480.
        AspectRatioImageView view = measured("width|height", 2000, 2000, atMost, atMost);
        // The expected sizes are content plus 20 pixels of padding: 240 + 20 = 260 and 480 + 20 =
        // 500.
        assertEquals(260, view.getMeasuredWidth());
        assertEquals(500, view.getMeasuredHeight());
        // Both sides within a space smaller than the ancestor's: 280 x 380 holds 190 x 380.
        view = measured("width|height", 300, 400, atMost, atMost);
        // 190 + 20 = 210 wide, while the 400 offered is used in full.
        assertEquals(210, view.getMeasuredWidth());
        assertEquals(400, view.getMeasuredHeight());
        // Width only: the height follows the width that is offered.
        view = measured("width", 300, 100, exactly, exactly);
        // The width content is 300 − 20 = 280, so the height is 560 + 20 = 580, beyond the 100
        // offered.
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(580, view.getMeasuredHeight());
        // Height only: the width follows the height that is offered.
        view = measured("height", 100, 400, exactly, exactly);
        // A height content of 380 gives a width of 190 + 20 = 210, beyond the 100 offered.
        assertEquals(210, view.getMeasuredWidth());
        assertEquals(400, view.getMeasuredHeight());
        // No ancestor with the id: the walk ends at the window's root, and the width follows the
        // whole height that is offered.
        ((View) view.getParent()).setId(View.NO_ID);
        // view is still the height-only one from the last case, so only the height limit matters.
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, atMost), View.MeasureSpec.makeMeasureSpec(2000, atMost));
        // 2000 − 20 = 1980 of height gives 990 of width, and 1010 with padding.
        assertEquals(1010, view.getMeasuredWidth());
    }
}
