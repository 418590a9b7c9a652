/*
 * Helpers the Robolectric tests share to act on the app's screens. Every step that posts work to
 * the main looper is followed by idle(), so that dialogs, clicks and pager pages are in place
 * before a test reads them. longPressAndChoose builds on longPress, items and string: it opens the
 * context menu, reads the titles of its list rows, and clicks the row whose text equals the
 * resolved resource string.
 */
package com.mivorio.dev750372.app905565;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a person does on the screens in the tests: wait, long-press, pick a menu item. */
final class Screens {

    /**
     * Asset folder the gallery photos are read from; tests append a file name to it, both to open
     * assets and to build asset provider URIs.
     */
    static final String FOLDER = "Gallery188984/gallery_905565_750372_188984/";

    private Screens() {}

    static void idle() {
        // Runs every task already queued on the main looper, so posted callbacks and shown dialogs
        // exist when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(final int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Long-presses the view and returns the context menu that opens. */
    static AlertDialog longPress(final View view) {
        // Fails here if no long-click handler consumed the press, rather than going on and picking
        // up an older dialog.
        assertTrue(view.performLongClick());
        idle();
        // getLatestDialog gives the most recently shown dialog; the cast expects the context menu
        // to be an android.app.AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items(final AlertDialog menu) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // Row text is taken through String.valueOf, so it can be compared with a resolved
            // string resource.
            titles.add(String.valueOf(menu.getListView().getItemAtPosition(i)));
        }
        return titles;
    }

    /** Long-presses the view and picks the context menu item with the given title. */
    static void longPressAndChoose(final View view, final int titleResId) {
        final AlertDialog menu = longPress(view);
        final ListView list = menu.getListView();
        // The position clicked is the row's index in the menu's order; the view argument is null
        // and the id is 0.
        list.performItemClick(null, items(menu).indexOf(string(titleResId)), 0);
        idle();
    }

    static ActivityController<Gallery188984_Content> openViewer(final Intent intent) {
        final ActivityController<Gallery188984_Content> controller =
                Robolectric.buildActivity(Gallery188984_Content.class, intent).setup();
        idle();
        return controller;
    }

    /** The page view that shows the photo at the given position. */
    static View page(final Gallery188984_Content viewer, final int position) {
        // The adapter's fragments list is indexed by pager position, and get() unwraps the
        // reference stored for that page.
        return viewer.pagerAdapter.fragments.get(position).get().getView();
    }

    /** @return the intent that a chooser offers */
    static Intent offered(final Intent chooser) {
        // A chooser carries the intent it offers in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
