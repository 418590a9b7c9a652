/*
 * Tests that both the index grid and the viewer share photos and set them as wallpaper. Sharing
 * from the index hands out an asset provider URI that streams the asset directly. Sharing from the
 * viewer hands out a copy under the app's own provider, with a read grant. Setting a wallpaper
 * requests storage with request code 2, sometimes after a rationale dialog. It then copies the
 * photo under the next free wallpaper name, inserts the copy into the media store and starts a
 * "set as" chooser. When no app takes the chooser, it falls back to the wallpaper picker, or sets
 * the wallpaper directly.
 */
package com.mivorio.dev750372.app905565;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {

    /**
     * The one permission the wallpaper flow requests; the same array is passed back in the
     * permission-result callbacks.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Provider prefix; followed by FOLDER and a file name it gives the exact URI the index shares.
     */
    private static final String ASSET_PROVIDER = "content://com.mivorio.dev750372.app905565.provider.FileAssetProvider/";

    private Application app;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so copies and loads are finished before
        // each assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    private byte[] asset(final String name) throws Exception {
        try (InputStream in = app.getAssets().open(Screens.FOLDER + name)) {
            return readAll(in);
        }
    }

    private byte[] content(final Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(final InputStream in) throws Exception {
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static File wallpaperCopy(final String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Bonjour, Bon apre\u0300s-midi/" + name);
    }

    private Gallery188984 startIndex() {
        final Gallery188984 index = Robolectric.buildActivity(Gallery188984.class).setup().get();
        // Idling lets the grid lay out its children, which thumbnail() then reads.
        Screens.idle();
        return index;
    }

    private static View thumbnail(final Gallery188984 index, final int position) {
        // getChildAt counts laid-out children, not adapter positions, so this matches an item's
        // position only while the grid is scrolled to the top.
        return ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position);
    }

    private static Gallery188984_Content startViewer(final int position) {
        // The "index_position" extra selects the photo the viewer opens on.
        return Screens.openViewer(new Intent().putExtra("index_position", position)).get();
    }

    private static View photo(final Gallery188984_Content viewer) {
        return Screens.page(viewer, viewer.pager.getCurrentItem()).findViewById(R.id.photo);
    }

    /** Checks the "set as" chooser that offers the media store entry of the copied photo. */
    private void assertSetAsChooser(final Intent chooser, final File copy, final String photo) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Screens.string(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent attach = Screens.offered(chooser);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The offered data must be a row under the media store's external images URI, that is, the
        // inserted copy.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertArrayEquals(asset(photo), Files.readAllBytes(copy.toPath()));
        // Reads the first insert recorded by the shadow content resolver, so the copy must be the
        // test's first media store insert.
        assertEquals(copy.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void indexSharesThePhotoThroughTheAssetProvider() throws Exception {
        final Gallery188984 index = startIndex();
        // Position 1 is meadow.jpg, as the URI assertion below shows.
        Screens.longPressAndChoose(thumbnail(index, 1), R.string.photo_context_menu_share);

        // getNextStartedActivity removes and returns the oldest started intent not yet read.
        final Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Screens.string(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent send = Screens.offered(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(ASSET_PROVIDER + Screens.FOLDER + "meadow.jpg"), stream);
        assertArrayEquals(asset("meadow.jpg"), content(stream));
        // The query must give the display name, size and MIME type columns for the asset.
        try (Cursor cursor = app.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("meadow.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
            assertEquals(asset("meadow.jpg").length, cursor.getLong(cursor.getColumnIndex("_size")));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }
    }

    @Test
    public void assetProviderRefusesAnUnknownAsset() {
        final Uri missing = Uri.parse(ASSET_PROVIDER + Screens.FOLDER + "missing.jpg");
        try {
            content(missing);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof FileNotFoundException);
            // The message is the unable_to_open_file string formatted with the requested URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        try (Cursor cursor = app.getContentResolver().query(missing, null, null, null, null)) {
            // For an unknown asset the query still returns a cursor, but it has no _size column.
            assertEquals(-1, cursor.getColumnIndex("_size"));
        }
    }

    @Test
    public void indexAsksForStorageThenOffersTheWallpaperCopy() throws Exception {
        final Gallery188984 index = startIndex();
        Screens.longPressAndChoose(thumbnail(index, 2), R.string.photo_context_menu_wallpaper);
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(index).getLastRequestedPermission().requestedPermissions);
        // Requesting permissions starts the system dialog as an activity; it is removed here so
        // the null check below sees only intents the app starts.
        shadowOf(index).getNextStartedActivity(); // the system's permission dialog

        index.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        // After a denial, nothing is copied or offered.
        assertNull(shadowOf(index).getNextStartedActivity());

        // Granted on the shadow application before the callback, so permission checks made against
        // the application also pass.
        shadowOf(app).grantPermissions(STORAGE);
        index.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        // Position 2 is sunset.jpg; in a fresh test the folder is empty, so the first copy takes
        // the plain name wallpaper.jpg.
        assertSetAsChooser(shadowOf(index).getNextStartedActivity(), wallpaperCopy("wallpaper.jpg"), "sunset.jpg");
    }

    @Test
    public void rationaleComesFirstAndItsOkAsksForStorage() {
        // With the rationale flag set, neither screen requests the permission until OK is pressed
        // on the rationale dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        final Gallery188984 index = startIndex();
        Screens.longPressAndChoose(thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        assertNull(shadowOf(index).getLastRequestedPermission());

        final AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);

        // The viewer's options menu item goes through the same rationale step as the index's
        // context menu.
        final Gallery188984_Content viewer = startViewer(0);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void viewerSharesACopyOfTheCurrentPhotoWithAReadGrant() throws Exception {
        final Gallery188984_Content viewer = startViewer(2);
        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        Screens.longPressAndChoose(photo(viewer), R.string.photo_context_menu_share);

        // Two choosers are expected, one from the options menu and one from the context menu. Both
        // stream sunset.jpg from position 2 with a read grant.
        for (int i = 0; i < 2; i++) {
            final Intent chooser = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Screens.string(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
            final Intent send = Screens.offered(chooser);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.mivorio.dev750372.app905565.provider", stream.getAuthority());
            assertArrayEquals(asset("sunset.jpg"), content(stream));
        }

        // When the copy can't be written, there is nothing to share and the viewer stays.
        final File files = viewer.getFilesDir();
        for (final File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void viewerAsksForStorageThenOffersTheCurrentPhotoUnderAFreeName() throws Exception {
        // Position 1 is meadow.jpg.
        final Gallery188984_Content viewer = startViewer(1);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(viewer).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(STORAGE);
        viewer.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(shadowOf(viewer).getNextStartedActivity(), wallpaperCopy("wallpaper.jpg"), "meadow.jpg");

        // Later copies take the next free name, from either screen.
        Screens.longPressAndChoose(photo(viewer), R.string.photo_context_menu_wallpaper);
        // The second copy, of the same photo, takes wallpaper1.jpg because wallpaper.jpg now
        // exists.
        assertTrue(wallpaperCopy("wallpaper1.jpg").exists());
        final Gallery188984 index = startIndex();
        // Position 3 is lagoon.jpg; the index looks in the same folder, so it goes on counting to
        // wallpaper2.jpg.
        Screens.longPressAndChoose(thumbnail(index, 3), R.string.photo_context_menu_wallpaper);
        assertArrayEquals(asset("lagoon.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper2.jpg").toPath()));
    }

    @Test
    public void withNoAppForTheChooserThePickerOpensElseTheWallpaperIsSetDirectly() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which leaves the chooser with no app to take it.
        shadowOf(app).checkActivities(true);
        final Gallery188984 index = startIndex();
        final ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.wallpapers";
        picker.activityInfo.name = "com.example.wallpapers.Picker";
        // The picker resolves only ACTION_SET_WALLPAPER, so that fallback is the one started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        Screens.longPressAndChoose(thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker.activityInfo.packageName);
        for (final View photo : new View[] {thumbnail(index, 0), photo(startViewer(0))}) {
            // Cleared in each pass, so the bitmap check reflects only this pass's choice.
            WallpaperManager.getInstance(app).clear();
            Screens.longPressAndChoose(photo, R.string.photo_context_menu_wallpaper);
            assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
            // The test sends the wallpaper-changed broadcast itself, and idle delivers it before
            // the success toast is checked.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            assertEquals(Screens.string(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            // Reset, so the second pass can't succeed on the first pass's toast.
            ShadowToast.reset();
        }
    }
}
