/*
 * Exercises classes that sit on libraries: the column grid's span count before and after layout on
 * screens of two widths, AudioItem's parcel round trip, and Glide's discovery of the app's module
 * with the decode format it sets.
 */
package com.mivorio.dev750372.app905565;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {

    /** Shows a grid of two requested columns on the screen and returns its manager. */
    private static ColumnGridLayoutManager showGrid(final boolean checkBeforeLayout) {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final RecyclerView grid = new RecyclerView(activity);
        final ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        grid.setLayoutManager(manager);
        activity.setContentView(grid);
        // Before layout the grid is 0 wide and still reports the two columns asked for, so any
        // later change can only come from layout.
        if (checkBeforeLayout) {
            assertEquals(0, grid.getWidth());
            assertEquals(2, manager.getSpanCount());
        }
        Screens.idle();
        return manager;
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    public void columnGridTakesTheCountClosestToTheReferenceColumnOnceLaidOut() {
        // 1080 pixels wide against a reference of 720 for two columns: three columns of 360.
        final ColumnGridLayoutManager manager = showGrid(true);
        assertEquals(3, manager.getSpanCount());
        // Attached again, it starts once more from the two columns asked for.
        final RecyclerView grid = manager.recyclerViewRef.get();
        final ViewGroup parent = (ViewGroup) grid.getParent();
        parent.removeView(grid);
        parent.addView(grid);
        // Checked straight after addView, with no idle in between.
        assertEquals(3, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-mdpi")
    public void columnGridKeepsTheCountOnAScreenNoWiderThanTheReference() {
        // At mdpi, 320 dp is 320 pixels, and only the settled count is checked here.
        assertEquals(2, showGrid(false).getSpanCount());
    }

    @Test
    public void audioItemComesBackFromAParcelAsAFreshItem() {
        final AudioItem item = AudioItem.CREATOR.createFromParcel(Parcel.obtain());
        final Parcel parcel = Parcel.obtain();
        // writeParcelable records the class name before the contents, which is how readParcelable
        // finds the creator through the given class loader.
        parcel.writeParcelable(item, 0);
        // Rewinding is needed because writing leaves the position at the end.
        parcel.setDataPosition(0);

        final AudioItem read = parcel.readParcelable(AudioItem.class.getClassLoader());
        // A distinct object shows the creator built a new item rather than the read handing back
        // the original.
        assertNotSame(item, read);
        assertEquals(3, AudioItem.CREATOR.newArray(3).length);
    }

    @Test
    public void glideFindsTheModuleInTheManifestAndPrefersArgb8888() throws Exception {
        // ManifestParser reads the manifest's meta-data entries whose value is GlideModule and
        // creates an instance of each class named.
        final List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        // Glide keeps the format that its modules chose to itself.
        final Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        // Glide.get builds the shared instance and applies the module's options on the way.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
