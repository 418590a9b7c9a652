package com.mivorio.dev750372.app905565;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
* <p>
* An activity showing a visual index of photos.
* </p>
* @see PhotoIndexAdapter
*/
public class Gallery188984 extends MivorioActivity implements ItemClickListener {

    /** Set to true to enable sharing, false to disable. */
    private static boolean canShare = true;
    
    /** Set to true to enable wall-paper, false to disable. */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperRestricted();

    private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
   
    protected RecyclerView.LayoutManager layoutManager;
    PhotoIndexAdapter adapter;    
    private int selectedPosition;
    int pendingPermissionAction;
    int themeResId = -1;
    
    private int lastIndex = -1;
    
	/**
	 * True while a wallpaper change started here waits for its confirmation broadcast
	 */
	private boolean wallpaperPending = false;

	/**
	 * Receiver for wallpaper changed events
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    
    protected RecyclerView recyclerView;
    private int thumbnailSize = 0;
    private int columnCount=0;
    /**
     * Layout type 1 selects the grid with item spacing, while 0 or any other value selects a
     * vertical list.
     */
    private int layoutType = 1;

    /**
     * Copies the file in the assets directory at the given index position
     * to the public pictures directory on external storage. If the file already
     * exists then the filename will have additional digits appended to the end of the name.
     * Once copied the file URI path is returned.
     * @param position the array index of the photo_file to copy to external storage
     * @param isIntentForWallpaper true if the copy is used to set the wallpaper, false otherwise
     * @return the Uri of the saved copy of the file
     */
    private Uri copyAssetToPictures(int position, final boolean isIntentForWallpaper) {
        final String filename = assetPath(position);
        if (filename != "") {
            Uri fileUri = Uri.parse(filename);
            if (fileUri!=null) {
                String nameOfFile = fileUri.getLastPathSegment();
                // The extension keeps its dot and is taken after the last dot, so
                // "beach.photo.png" gives ".png".
                String extensionOfFile = nameOfFile.substring(nameOfFile.lastIndexOf("."));
                if (isIntentForWallpaper) {
                    // Wallpaper copies are named "wallpaper" and keep the original extension where available.
                    if (nameOfFile!=null && !"".equals(nameOfFile)) {
                        // A wallpaper copy of "sunset.png" is saved as wallpaper.png, or as
                        // wallpaper1.png and so on when that name is taken. Repeated wallpaper
                        // picks therefore do not overwrite earlier copies.
                        extensionOfFile = nameOfFile.substring(nameOfFile.lastIndexOf("."));
                        nameOfFile = "wallpaper";
                    }
                    else {
                        nameOfFile = "wallpaper";
                        extensionOfFile = ".jpg";
                    }
                }
                else {
                    // For Picture Intents we will be using the original file name.
                    if (nameOfFile==null || "".equals(nameOfFile)) {
                        nameOfFile="image";
                        extensionOfFile=".jpg";
                    }
                }
                File dir;
                // getExternalStoragePublicDirectory exists only from API 8, so older releases
                // build the same Pictures subfolder path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Bonjour, Bon apre\u0300s-midi");
                }
                else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_PICTURES + File.separator + "Bonjour, Bon apre\u0300s-midi");
                }
                if (!dir.exists()){
                    // mkdirs also creates any missing parent folders. If it cannot, opening the
                    // output file fails with an IOException, which the copy step catches.
                    dir.mkdirs();
                }
                // We Build a new unique filename for writing our photos to
                String dirPath = dir.getAbsolutePath();
                String uniqueFileUri;
                if (dirPath!=null) {
                    uniqueFileUri = buildUniqueFileUri(dirPath, nameOfFile, extensionOfFile);
                }
                else {
                    uniqueFileUri = null;
                }
                Uri safeFileUri = null;
                File photoFile = null;
                if (uniqueFileUri!=null) {
                    safeFileUri = Uri.parse(uniqueFileUri); 
                    if (safeFileUri!=null) {
                        photoFile = new File(safeFileUri.getPath());
                    }
                }
                if (photoFile!=null) { 
                    // Copy file to external storage for picture apps to use.
                    try {
                        // openFd only works for assets stored uncompressed in the package. A
                        // compressed asset throws an IOException here, and the scan broadcast is
                        // then skipped.
                        copyStream(getResources().getAssets().openFd(filename), photoFile);
                        // Broadcast a scan file event for the newly saved photo.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, safeFileUri));
                        return safeFileUri;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        photoFile.delete();
                    }
                }
                // This is also reached after a failed copy, whose partial file is deleted, so the
                // returned Uri can point at a missing file. The wallpaper path checks exists()
                // before inserting the file into the media store.
                return safeFileUri;
            }
        }
        // else the assets does not contain the photo at this index.
        // so ignore and return null. The caller will deal with this null value appropriately.
        return null;
    }

    /**
     * Build a unique filename by first attempting to use nameOfUniqueFile as the base name.
     * If this already exists within the dirPath then add a number to the base name until a unique filename
     * is generated.
     * @param dirPath The path (without file separator) for the file to be saved
     * @param nameOfUniqueFile The initial name of the file to attempt to use.If this is taken then add numbers to this base name to generate a unique file.
     * @param extensionOfUniqueFile The extension for the file including the dot '.' prefix i.e. supply .png
     * @return The unique filename
     */
    private static String buildUniqueFileUri(final String dirPath, String nameOfUniqueFile, final String extensionOfUniqueFile) {
        int assetFileNameCount = 0;
        String uniqueFileName = nameOfUniqueFile+extensionOfUniqueFile;
        File file = new File(dirPath, uniqueFileName);
        while (file.exists()) {
            assetFileNameCount++;
            uniqueFileName = nameOfUniqueFile+assetFileNameCount+extensionOfUniqueFile;
            file = new File(dirPath, uniqueFileName);
        }
        return "file://"+dirPath+File.separator+uniqueFileName;
    }

    /**
     * Copies a file descriptor to a file.
     * @param in The input stream {@link AssetFileDescriptor}
     * @param dst The destination file
     * @throws IOException thrown if anything bad happens
     */
    private static void copyStream(final AssetFileDescriptor in, final File dst) throws IOException {
        InputStream bis = null;
        OutputStream bos = null;
        try {
            // The stream is copied in 8 KB chunks. The write uses byteRead, so the last, shorter
            // chunk is written without stale bytes from the previous read.
            final byte[] buffer = new byte[1024*8];
            bis = new BufferedInputStream(in.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dst));
            int byteRead = 0;
            while ((byteRead = bis.read(buffer))!=-1) {
                bos.write(buffer, 0, byteRead);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            // The exception is logged and rethrown so that copyAssetToPictures sees the failure
            // and skips the scan broadcast.
            throw e1;
        }
        finally
        {
            try {
                if (bis!=null) {
                    bis.close();
                }
                if (bos!=null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns the location of a photo within the assets.
     * @param index The index of the photo in the assets array. 
     * @return The path of the photo within the assets.
     */
    private String assetPath(final int index) {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery188984_photo_files);
        // The adapter position is used as an index into this photo_files array, while the item
        // count comes from photo_index_files. Both arrays must therefore keep the same order, and
        // photo_files needs at least as many entries as there are thumbnails. An index past the
        // end throws ArrayIndexOutOfBoundsException.
        if (!photoFiles[index].isEmpty()) {
            return "Gallery188984/gallery_905565_750372_188984/" + photoFiles[index];
        }
        return "";
    }

    /**
	 * Sets the photo at the given position as wallpaper, either directly or through a "set as" chooser.
	 * @param position is the index position in the array of photos
	 */
    @SuppressWarnings("deprecation")
	private void setAsWallpaper(final int position) {
        if (canSetWallpaper) {
            // Releases before API 9 without attach-data support get the wallpaper set directly
            // from the asset stream. All other releases copy the photo out and offer a "set as"
            // chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachDataIntent()) {
                final String assetFile = assetPath(position);
                if (assetFile!="") {
                    setWallpaperFromAsset(assetFile);
                }
            } else {
                if (canSetWallpaper) {
                    final String assetFile = assetPath(position);
                    if (assetFile!="") {
                        // canSetWallpaper is always true on this path, so the copy is named
                        // "wallpaper".
                        final Uri fileUri = copyAssetToPictures(position, canSetWallpaper);
                        // The copied photo file on external storage.
                        final File photoFile = new File(fileUri.getPath());
                        // Look up the copied file in the media store via the ContentResolver
                        final String filePath = photoFile.getAbsolutePath();
                        final ContentResolver cr = getContentResolver();
                        final String[] projection = {MediaStore.Images.ImageColumns._ID};
                        // Construct the query with the desired path
                        final String selection = MediaStore.Images.Media.DATA + "=? ";
                        // Query the media store
                        final Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[] {filePath}, null);
                        // If found, the column ImageColumns._ID will have the _ID
                        Uri photoUri=null;
                        if(c != null && c.moveToFirst() ) {
                            final int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            // Construct the proper URI
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists()) {
                            // The media store does not know the file yet, so add it
                            // Value of photoUri will be null if it can still not be added
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }
                        if (photoUri!=null) {
                            final Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(photoUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // The receiving app needs these grants to open the media store Uri.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent intentNewTask = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                            intentNewTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(intentNewTask);
                            } catch (final ActivityNotFoundException e) {
                                // When no app handles the chooser, the helper fallback is tried
                                // first. The direct setStream from the asset is used only when the
                                // helper has no fallback.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    try {
                                        if (assetFile!="") {
                                            setWallpaperFromAsset(assetFile);
                                        }
                                    } catch (final NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets the asset straight through WallpaperManager. The flag is raised before setStream so that
     * the ACTION_WALLPAPER_CHANGED broadcast this triggers shows the success toast. It is lowered on
     * failure so a later unrelated change does not show it. Only this direct path raises it, so the
     * chooser path never produces that toast.
     * @param assetFile the photo's path within the assets
     */
    private void setWallpaperFromAsset(final String assetFile) {
        try {
            wallpaperPending = true;
            final InputStream photoStream = getResources().getAssets().open(assetFile);
            try {
                WallpaperManager.getInstance(this).setStream(photoStream);
            } finally {
                photoStream.close();
            }
            getActivityTitleForAnalytics();
        } catch (final IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    @Override
	public final void onItemClick(final int position) {
        Class<?> launchClass = null;
        try {
            // The class is looked up by name, and if it is absent the click does nothing.
            launchClass = Class.forName("com.mivorio.dev750372.app905565.Gallery188984_Content");
            Intent launchIntent = new Intent(this, launchClass);
            // The position is passed under the key "index_position", and the launched activity
            // must read it under that same name. CLEAR_TOP removes activities above an existing
            // instance of the target instead of stacking another one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, launchIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    /** {@inheritDoc} */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery188984_activity_title);
    }
    
    /** {@inheritDoc} */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /** {@inheritDoc} */
    @Override
	protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
	public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /** {@inheritDoc} */
    @Override
	protected boolean isDetailActivity() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
	protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    /** {@inheritDoc} */
    @Override
	protected boolean isToolbarEnabled() {
        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id carries the adapter position set in onCreateContextMenu, and the group id
        // picks the action: 1 is wallpaper and 3 is share. Group 2 is never added to the menu.
        final int position = item.getItemId();
        // getAdapterPosition gives RecyclerView.NO_POSITION when the holder is not bound, and such
        // items fall through to the superclass.
        if(position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // The position is stored because the permission result arrives later in a
                        // separate callback that only receives the request code.
                        pendingPermissionAction = 2;
                        selectedPosition = position;
                        boolean hasSaveFilePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if (hasSaveFilePermission) {
                            setAsWallpaper(position);
                        } else {
                            boolean shouldShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (shouldShowPermissionRationale) {
                                String permissionRationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // The request code must stay 2 so that
                                                // onRequestPermissionsResult resumes the wallpaper
                                                // action. pendingPermissionAction holds 2 here, and
                                                // the direct request further down uses the literal
                                                // 2.
                                                ActivityCompat.requestPermissions(Gallery188984.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionAction);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // do nothing
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(permissionRationale)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                    }
                    return true;
                case 2:
                    // not supported
                    return true;
                case 3:
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            final Intent imageShare = new Intent(Intent.ACTION_SEND);
                            imageShare.setType("image/jpeg");
                            final String assetFile = assetPath(position);
                            final Uri fileUri;
                            if (assetFile!="") {
                                // Sharing uses a content Uri with the asset path appended. No copy
                                // to external storage and no storage permission request are
                                // involved.
                                fileUri = Uri.parse("content://com.mivorio.dev750372.app905565.provider.FileAssetProvider/" + assetFile);
                                imageShare.putExtra(Intent.EXTRA_STREAM, fileUri);
                                shareIntent = Intent.createChooser(imageShare, getString(R.string.share_using));
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered here and unregistered in onDestroy, and the two must stay
        // paired. Unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);
        // load default theme if no theme has been supplied
        if(themeResId ==-1) {
            themeResId = ThemeUtils.getThemeResId(this); 
        }
        setToolbarTitle(R.string.Gallery188984_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // determine the appropriate sized thumbnail and grid configuration
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/thumbnailSize;
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount++;
            }
            // we now determine the thumbnail size once again using the column count
            thumbnailSize = display.getWidth()/columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
            case 0:
                layoutManager = new LinearLayoutManager(this);
                break;
            case 1:
                layoutManager = new GridLayoutManager(this, columnCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoIndexAdapter(this, thumbnailSize, this);
            if (layoutType==1) {
                // provides item spacing for GridLayoutManager only
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        final LinearLayout sharedAdView = findViewById(R.id.contentAdLayout);
        AdBanner.loadAd(this, sharedAdView);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout sharedAdView = findViewById(R.id.contentAdLayout);
        AdBanner.loadAd(this, sharedAdView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode) {
            // Request code 2 is the wallpaper action from the context menu, and it resumes with
            // the position stored before the request.
            case 2 : {
                // The result arrays are empty when the permission request is interrupted, so the
                // length is checked before the first result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default:
                // default behaviour for other permission action.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * A simple custom {@link android.support.v7.widget.RecyclerView.Adapter}
     * Displays an index of available photos with thumbnails
     * @see ImageCache 
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        /** The height/width of the thumbnail images */
        private int thumbnailSize;

        int photoIndexFilesRes = R.array.Gallery188984_photo_index_files;

        /**
         * <p>
         * Holds information on a {@link android.support.v7.widget.RecyclerView.ViewHolder}
         * to save having to look-up the view components via FindViewById() when recycled
         * </p>
         *
         * @see android.support.v7.widget.RecyclerView.ViewHolder
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(final View itemView, final int thumbnailSize, final ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // only setup the context menu if functionality is available
                if(canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Every thumbnail is a square of the size computed in onCreate.
                    final LinearLayout.LayoutParams thumbnailParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(thumbnailParams);
                }
            }

            /** {@inheritDoc} */
            @Override
            public final void onClick(View view) {
                // The listener receives the adapter position, and the activity passes it on as
                // "index_position".
                if (clickListener != null) clickListener.onItemClick(getAdapterPosition());
            }

            /** {@inheritDoc} */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // This may be -1 when the holder is not bound, and that id is filtered out in
                // onContextItemSelected.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if(canSetWallpaper) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if(canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        /** The set of thumbnail file names to use */
        String[] fileNames;
        /** The Resources passed in by the activity. Used to access resources passed in from the activity. */
        Resources resources;
        private ItemClickListener itemClickListener;

        public PhotoIndexAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoIndexFilesRes);
            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = itemClickListener;
        }

        /** {@inheritDoc} */
        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        /**
         * Binds the thumbnail for the given position, taking it from the image cache
         * when available and otherwise leaving it to the load task.
         * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder untypedHolder, final int position) {
            ThumbnailHolder holder = (ThumbnailHolder) untypedHolder;
            if (holder!=null && holder.thumbnail!=null) {
                // This is the same as array-index in the assets files path
                final String indexedFileName = "Gallery188984/gallery_905565_750372_188984/"+fileNames[position];
                // Task that loads the image when it is not cached
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, indexedFileName);
                // Tag the imageView with the file it is waiting for
                holder.thumbnail.setTag(indexedFileName);
                
                BitmapDrawable loadedDrawable = imageCache.getDrawable(indexedFileName, task);
                if (loadedDrawable!=null) {
                    // image is loaded from cache.
                    holder.thumbnail.setImageDrawable(loadedDrawable);
                    // A cached image needs no load, so the view is marked as waiting for no file.
                    holder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Create a new holder to store view element references in. This holder will be
         * recycled during scrolling instead of querying the element for a reference each time.
         * @see android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView, thumbnailSize, itemClickListener);
        }
    }

    /** A receiver for broadcasts on wall paper changed */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The wallpaper-changed broadcast also arrives for changes made elsewhere. The toast
            // is therefore shown only while a change started here is pending, and only once per
            // change.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
	protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }
}
