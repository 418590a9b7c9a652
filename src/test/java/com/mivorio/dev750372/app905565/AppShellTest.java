/*
 * Checks the screen chrome under Robolectric. The launcher intent opens the index with its title
 * in the toolbar and no Up arrow. The viewer shows an Up arrow whose parent intent points back at
 * the index.
 */
package com.mivorio.dev750372.app905565;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void appStartsOnTheIndexWithItsToolbarTitledAndNoUpArrow() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher entry must be the index activity.
        assertEquals(Gallery188984.class.getName(), main.getComponent().getClassName());

        final Gallery188984 index = Robolectric.buildActivity(Gallery188984.class, main).setup().get();
        final Toolbar toolbar = (Toolbar) index.findViewById(R.id.toolbar);
        assertNotNull(index.findViewById(R.id.recycler));
        assertEquals(Screens.string(R.string.Gallery188984_activity_title), toolbar.getTitle());
        assertEquals(toolbar.getTitle(), index.getSupportActionBar().getTitle());
        // No navigation icon means the index did not enable Up.
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void viewerShowsAnUpArrowThatLeadsToTheIndex() {
        final Gallery188984_Content viewer = Robolectric.buildActivity(Gallery188984_Content.class).setup().get();
        final Toolbar toolbar = (Toolbar) viewer.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());

        // clickMenuItem returns true when the activity handles the home item.
        assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));
        // The parent intent is what Up would start.
        assertEquals(Gallery188984.class.getName(),
                viewer.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
