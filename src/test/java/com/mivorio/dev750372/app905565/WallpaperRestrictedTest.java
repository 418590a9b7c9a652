/*
 * Checks that, with wallpapers disallowed on the shadow WallpaperManager, neither screen offers
 * the wallpaper action. The long-press menu on a grid thumbnail and on the viewer's photo lists
 * only the share item. The viewer's options menu also drops set_as_wallpaper.
 */
package com.mivorio.dev750372.app905565;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The index reads the restriction once, when its class loads, as a new process would; surefire
 * runs each test class in a JVM of its own, so it loads here after the device forbids wallpapers.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRestrictedTest {

    @Test
    public void neitherScreenOffersTheWallpaperWhereTheDeviceForbidsIt() {
        // This must run before Gallery188984 is first built in this JVM.
        shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).setIsSetWallpaperAllowed(false);
        final String share = Screens.string(R.string.photo_context_menu_share);

        final Gallery188984 index = Robolectric.buildActivity(Gallery188984.class).setup().get();
        final RecyclerView grid = (RecyclerView) index.findViewById(R.id.recycler);
        assertEquals(asList(share), Screens.items(Screens.longPress(grid.getChildAt(0))));

        // Built with no intent extras, so the viewer opens on its default photo.
        final Gallery188984_Content viewer = Robolectric.buildActivity(Gallery188984_Content.class).setup().get();
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        // Captions is checked as present, so the null above comes from the restriction and not
        // from a missing options menu.
        assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.captions));
        assertEquals(asList(share), Screens.items(Screens.longPress(viewer.findViewById(R.id.photo))));
    }
}
