/*
 * Shows a swipeable gallery of photos bundled as app assets, one page per entry in a string-array
 * resource, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * pager adapter builds a viewer fragment for each page from parallel file, title and caption
 * arrays. It also remembers each live fragment by position through weak references, so a caption
 * toggle can reach pages that already exist. Wallpaper requests pass a storage-permission check
 * first, then either stream the asset into the wallpaper manager or copy it to a public pictures
 * folder, register it with the media store and offer a "set as" chooser. Sharing copies the asset
 * into private storage and hands out a file-provider Uri, while a receiver registered in onCreate
 * and unregistered in onDestroy toasts success when a wallpaper change arrives during a pending
 * request.
 */
package com.mivorio.dev750372.app905565;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev750372.app905565.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery188984_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
	 * resume the wallpaper action.
	 */
	private static final int WALLPAPER_PERMISSION_REQUEST = 2;
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	
	/**
	 * Static, so every instance of this activity shares one helper; it is used only by
	 * isParentReachable.
	 */
	private static NavigationHelper parentHelper = new NavigationHelper();
	int savedIndex = -1;
	
	/**
	 * When true, onCreate jumps the pager to the "index_position" intent extra.
	 */
	private boolean restorePosition;
	/**
	 * These feature flags are fixed in the constructor and gate both the menu entries and the
	 * actions behind them; wallpaper support is off on devices that DeviceCapabilities reports as
	 * restricted.
	 */
	private boolean wallpaperEnabled;
	private boolean shareEnabled;
	private boolean captionsDefault;
	
	/**
	 * Set just before the wallpaper manager is given a stream and consumed by
	 * WallpaperSetReceiver, so only changes this activity started produce a success toast.
	 */
	private boolean wallpaperPending;
	
	/**
	 * Caption visibility shared by every page; saved and restored under the "CaptionState" key and
	 * passed to each new fragment in getItem.
	 */
	private boolean captionState;
	
	/**
	 * Read inside the rationale dialog's listener, which runs later, so it must be assigned before
	 * the dialog is shown.
	 */
	private int permissionRequestCode;
	
	private final BroadcastReceiver wallpaperReceiver;
	
	/**
	 * Null until onCreate fetches the shared cache; fragments built before that would receive
	 * null.
	 */
	private ImageCache imageCache;
	
	public Gallery188984_Content()
	{
		restorePosition = true;
		
		wallpaperEnabled = !DeviceCapabilities.isWallpaperRestricted();
		shareEnabled = true;
		captionsDefault = true;
		
		wallpaperPending = false;
		
		// Built once here so the same instance is registered in onCreate and unregistered in
		// onDestroy.
		wallpaperReceiver = new WallpaperSetReceiver();
		
		// Only a starting value; onCreate replaces it with the saved state when one exists.
		captionState = captionsDefault;
		
		imageCache = null;
	}
	
	private Uri saveToPictures(int index, boolean isWallpaper)
    {
        String filePath = getPhotoPath(index);
        String extension = ".jpg";
        String filename = "image";
        
        Uri result = null;
        
        if (filePath != "")
        {
        	Uri imageUri = Uri.parse(filePath);
            if (imageUri != null)
            {
            	// For an asset path ending in "sunset.png" this yields "sunset.png", so the
            	// extension below becomes ".png" with its dot included.
            	String path = imageUri.getLastPathSegment();
            	extension = path.substring( path.lastIndexOf(".") );
            	
            	// Wallpaper copies are always named "wallpaper" plus the asset's extension, so
            	// repeated requests give "wallpaper.png", "wallpaper1.png" and so on.
            	if (isWallpaper)
            	{
            		if (path == null || "".equals(path))
                    {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        filename = "wallpaper";
                        extension = path.substring( path.lastIndexOf(".") );
                    }
            	}
            	else
            	{
            		if (path == null || "".equals(path))
                    {
                        filename = "image";
                        extension = ".jpg";
                    }
                    else
                    {
                        filename = path;
                    }
            	}
            	
            	File destinationFolder = null;
            	
    			// From Froyo on the public Pictures directory comes from the platform; older
    			// builds assemble the same location from the external storage root.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    			{
    				destinationFolder = new File(
    												Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
    												File.separator + "Bonjour, Bon apre\u0300s-midi"
    											);
    			}
    			else
    			{
    				destinationFolder = new File(
    												Environment.getExternalStorageDirectory()
    												+ File.separator
    												+ Environment.DIRECTORY_PICTURES
    												+ File.separator
    												+ "Bonjour, Bon apre\u0300s-midi"
    											);
    			}
    			
                // Creates the folder and any missing parents before uniqueFileUrl checks names
                // inside it.
                if (!destinationFolder.exists())
                {
                	destinationFolder.mkdirs();
                }
                
                String fileUrl = destinationFolder.getAbsolutePath();
                if (fileUrl != null)
                {
                	fileUrl = uniqueFileUrl(fileUrl, filename, extension);
                }
                
                File photo = null;

                if (fileUrl != null)
                {
                	result = Uri.parse(fileUrl);
                	if (result != null)
                	{
                		photo = new File(result.getPath());
                	}
                }
                
                if (photo != null)
                {
	                try
	                {
	                    // openFd takes a path relative to the assets root and needs the asset
	                    // stored uncompressed, or it throws an IOException. That exception is logged
	                    // and any partial copy deleted, so the caller finds no file to offer.
	                    AssetFileDescriptor fd = getResources().getAssets().openFd(filePath);
	                    copyAssetToFile(fd, photo);
	
	                    // Asks the media scanner to index the new file so gallery apps and the
	                    // media store can find it.
	                    Intent broadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
	                    sendBroadcast(broadcast);
	                }
	                catch (IOException ex)
	                {
	                    ex.printStackTrace();
	                    photo.delete();
	                }
                }
            }
        }
        return result;
    }
	
	private static String uniqueFileUrl(String path, String filename, String extension)
    {
        for (int i = 0; ; i++)
        {
            String filenamePart = filename + extension;
            if (i > 0)
            {
                filenamePart = filename + i + extension;
            }
            File file = new File(path, filenamePart);
            if (file.exists())
            {
                continue;
            }
            else
            {
                return "file://" + path + File.separator + filenamePart;
            }
        }
    }
	
	/**
	 * With write-storage permission already granted, it sets the current page as wallpaper at
	 * once. Otherwise it requests the permission, first showing a rationale dialog when the
	 * platform asks for one; the answer comes back through onRequestPermissionsResult.
	 */
	private void checkPermissionAndSetWallpaper()
    {
        permissionRequestCode = WALLPAPER_PERMISSION_REQUEST;
        
        if (ContextCompat.checkSelfPermission(
        														this,
        														Manifest.permission.WRITE_EXTERNAL_STORAGE
        													  )
        	!= PackageManager.PERMISSION_GRANTED)
        {
    		if (ActivityCompat.shouldShowRequestPermissionRationale(
    																this,
    																Manifest.permission.WRITE_EXTERNAL_STORAGE
    															   )
    		   )
    		{
    			String prompt = getString(R.string.file_save_permission_request);
    			
    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					// Only the OK button triggers the request; Cancel just dismisses the
    					// dialog and nothing more happens.
    					switch (which)
    					{
            				case DialogInterface.BUTTON_POSITIVE:
            					ActivityCompat.requestPermissions(
            														Gallery188984_Content.this,
            														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            														permissionRequestCode
            													 );
            					break;
    					}
    				}
    			};
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage(prompt);
    			builder.setPositiveButton(android.R.string.ok, listener);
    			builder.setNegativeButton(android.R.string.cancel, listener);
    			AlertDialog dialog = builder.create();
    			dialog.show();
    		}
    		else
    		{
    			ActivityCompat.requestPermissions(
    												this,
    												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    												permissionRequestCode
    											 );
    		}
        }
        else
        {
            setAsWallpaper( pager.getCurrentItem() );
        }
    }
	
	/**
	 * Out-of-range indexes are ignored, so onPageScrolled can pass pos + 1 on the last page.
	 * instantiateItem returns the existing fragment or creates one through getItem, and records it
	 * in the adapter's weak map.
	 */
	private void refreshFragment(int index, boolean captionsOn, boolean displayAnimation)
	{
		if ( (index >= 0) && (index < pagerAdapter.getCount()) )
		{
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (frag != null)
			{
				frag.setCaptionState(captionsOn, displayAnimation);
			}
		}
	}
	
	/**
	 * Copies the asset in 8 KB chunks. Failures are logged and rethrown so the caller can delete
	 * the partial file, and both streams are closed in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File target) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        
        try
        {
            byte[] buffer = new byte[8192];
            
            in = new BufferedInputStream( fd.createInputStream() );
            out = new BufferedOutputStream(new FileOutputStream(target));
            
            int read;
            // read returns -1 at end of stream; each chunk writes only the bytes actually read,
            // from 1 up to 8192.
            while ( (read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException ex1)
        {
            ex1.printStackTrace();
            throw ex1;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ex2)
            {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }
	
	/**
	 * Builds an ACTION_SEND intent for the photo at index, with a content Uri from the provider
	 * whose authority is the package name plus ".provider". It returns null when sharing is off,
	 * the index has no photo, or the copy fails. The private copy is named by the current time in
	 * milliseconds plus the asset's extension, so each share writes a new file.
	 */
	private Intent createShareIntent(int index)
	{
		Intent result = null;
		
		if (shareEnabled)
		{
			result = new Intent(Intent.ACTION_SEND);
			result.setType("image/*");
			
			String photoPath = getPhotoPath(index);
			if (photoPath != "")
			{
				String suffix = photoPath.substring( photoPath.lastIndexOf(".") );
				String photoFilename = (System.currentTimeMillis() + suffix);
				File photoFile = new File( getFilesDir(), photoFilename );
				
				try
				{
					// Copy the asset into private storage so it can be shared through the file provider.
					InputStream src = getAssets().open(photoPath);
					byte[] buffer = new byte[1024];

					FileOutputStream dst = new FileOutputStream(photoFile);
					
					// Reads up to 1024 bytes per pass; the loop ends once read reports no more
					// bytes.
					int size = src.read(buffer, 0, 1024);
					while (size > 0)
					{
						dst.write(buffer, 0, size);
						size = src.read(buffer, 0, 1024);
					}
					
					dst.close();
					src.close();
					
					Uri photoUri = FileProviderWrapper.getUriForFile(
															getApplicationContext(),
															getPackageName() + ".provider",
															photoFile
														);
					
					// The read grant lets the receiving app open the content Uri without any
					// storage permission of its own.
					result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					result.putExtra(Intent.EXTRA_STREAM, photoUri);
				}
				catch (Exception ex)
				{
					// Any failure, including an unknown provider authority, yields null, so
					// callers start nothing.
					result = null;
				}
			}
			else
			{
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Wraps the send intent in a chooser titled with share_using; a null send intent gives a null
	 * result, which callers check before starting it.
	 */
	private Intent createShareChooser(int index)
	{
		Intent result = null;
		if (shareEnabled)
		{
			Intent sendIntent = createShareIntent(index);
			if (sendIntent != null)
			{
				result = Intent.createChooser( sendIntent, getString(R.string.share_using) );
			}
		}
		
		return result;
	}
	
	/**
	 * Maps an index to an asset path by prefixing the gallery folder to the array entry. It
	 * returns "" for indexes outside the array and for blank entries, and callers test for ""
	 * before using the path.
	 */
	private String getPhotoPath(int index)
	{
		String photoPath = "";
		
		String[] paths = getResources().getStringArray(R.array.Gallery188984_photo_files);
		if ( (index >= 0) && (index < paths.length) && !paths[index].isEmpty() )
        {
			photoPath = "Gallery188984/gallery_905565_750372_188984/" + paths[index];
        }
		
		return photoPath;
	}
	
	/**
	 * Takes one of two routes. It sets the wallpaper directly only below Gingerbread when
	 * attach-data intents are unsupported. Otherwise it saves a copy, finds or creates its media
	 * store row and launches an ACTION_ATTACH_DATA chooser. If no activity can handle that
	 * chooser, it opens the wallpaper picker, or sets the wallpaper directly when no picker
	 * exists.
	 */
	private void setAsWallpaper(int index)
	{
		if (wallpaperEnabled)
		{
			boolean setDirectly = false;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			{
				if ( !WallpaperHelper.supportsAttachDataIntent() )
				{
					setDirectly = true;
				}
			}
			
			if (setDirectly)
			{
				// Set the wallpaper image directly through the wallpaper manager.
        		String filePath = getPhotoPath(index);
    			if (filePath != "")
        		{
                    setWallpaperFromAsset(filePath);
        		}
			}
			else
			{
				// Save a copy to the pictures folder and offer it to a "set as" chooser.
				if (wallpaperEnabled)
        		{
            		String filePath = getPhotoPath(index);
        			if (filePath != "")
            		{
                    	// The copy uses wallpaper naming, so its extension follows the asset while
                    	// its base name is always "wallpaper".
                    	Uri imagePath = saveToPictures(index, true);
                        File file = new File(imagePath.getPath());
                        String filename = file.getAbsolutePath();
                        
                        // Retrieve image ID from device media store, if present.
                        
                        Uri uri = null;
                        // Looks up the row by absolute file path in the DATA column to reuse an
                        // entry the scanner may already have created.
                        Cursor cursor = getContentResolver()
                        		.query(
                        				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        				new String[] {MediaStore.Images.Media._ID },
                        				MediaStore.Images.Media.DATA + "=? ",
                        				new String[] { filename },
                        				null
                        			  );
                        if (cursor != null && cursor.moveToFirst())
                        {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID) );
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
                        }
                        else
                        {
                            // A row is inserted only when the copy really exists on disk, so a
                            // failed copy yields a null uri and no chooser.
                            if (file.exists())
                            {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filename);
                                uri = getContentResolver()
                                		.insert(
                                				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                				values
                                			   );
                            }
                        }
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        
                        if (uri != null)
                        {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            // Repeats the type as a "mimeType" extra for receivers that read it
                            // from the extras rather than from the intent type.
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(
                            				Intent.FLAG_GRANT_READ_URI_PERMISSION
                            				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            		 	   );
                            
                            Intent chooser = Intent.createChooser(
                            										intent,
                            										getString(R.string.set_as_chooser_title)
                            								  		 );
                            // The chooser is started in a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            
                            try
                            {
                				startActivity(chooser);
                            }
                            catch (ActivityNotFoundException ex1)
                            {
                                // Reached when no activity accepts the chooser intent.
                                if ( WallpaperHelper.hasWallpaperPicker() )
                                {
                                    WallpaperHelper.openWallpaperPicker(this);
                                }
                                else
                                {
                                    try
                                    {
                                        // Set the wallpaper image directly through the wallpaper manager.
                                		String fallbackPath = getPhotoPath(index);
                            			if (fallbackPath != "")
                                		{
                                            setWallpaperFromAsset(fallbackPath);
                                		}
                                    }
                                    catch (NullPointerException ex3) {}
                                }
                            }
                        }
            		}
        		}
			}
		}
	}
	
	/**
	 * Streams the asset straight into WallpaperManager. The pending flag is set before setStream so
	 * the receiver sees it when the wallpaper-changed broadcast arrives, and cleared on failure.
	 */
	private void setWallpaperFromAsset(String filePath)
	{
		try
		{
			wallpaperPending = true;
			InputStream photoStream = getResources().getAssets().open( filePath );
			
			WallpaperManager wpManager = WallpaperManager.getInstance(this);
			try
			{
				// The inner finally closes the stream whether setStream succeeds or throws; an
				// IOException from either lands in the outer catch, which clears the pending flag.
				wpManager.setStream(photoStream);
			}
			finally
			{
				photoStream.close();
			}
			
			getActivityTitleForAnalytics();
		}
		catch (IOException ex)
		{
			wallpaperPending = false;
			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Delegates to the shared static helper with the key "material".
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentHelper.isParentReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		// Supplies the candidate parent activity class names from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share, while 2
	 * is consumed without any action. Other groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = false;
		int index = pager.getCurrentItem();
		
		if (index != -1)
		{
			switch (item.getGroupId() )
			{
				case 1:
					// Set as wallpaper
					if (wallpaperEnabled)
					{
						checkPermissionAndSetWallpaper();
					}
					
					result = true;
					
					break;
					
				case 2:
					result = true;
					
					break;
					
				case 3:
					// Share
					
					if (shareEnabled)
					{
						Intent intent = createShareChooser(index);
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					
					result = true;
					
					break;
					
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Caption state is restored before the adapter is built, so the first fragments are created
	 * with the right visibility. The page margin converts 16 dp to pixels, for example 32 px at
	 * density 2.0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery188984_activity_title);
		
		// A saved bundle without the key falls back to captions shown.
		captionState = (savedInstanceState != null) ? (savedInstanceState.getBoolean("CaptionState", true)) : (captionsDefault);
		
		imageCache = ImageCache.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter( getSupportFragmentManager() );
        
        pager = findViewById(R.id.pager);
        
        int margin = (int) TypedValue.applyDimension(
        												TypedValue.COMPLEX_UNIT_DIP,
        												16,
        												getResources().getDisplayMetrics()
        											);
        pager.setPageMargin(margin);
        
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        if (restorePosition)
        {
        	int index = -1;
        	Bundle args = getIntent().getExtras();
        	if (args != null)
        	{
        		// A missing extra leaves index at -1, and the pager then stays on its first page.
        		index = args.getInt("index_position", -1);
        	}
        	if (index != -1)
        	{
        		// Passing false jumps straight to the page without a scroll animation.
        		pager.setCurrentItem(index, false);
        	}
        }
        
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBanner.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(
									 ContextMenu menu,
									 View v,
									 ContextMenu.ContextMenuInfo menuInfo
								   )
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
        if (wallpaperEnabled)
        {
        	// Group ids 1 and 3 are what onContextItemSelected switches on.
        	menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
        	menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}
	
	/**
	 * Inflates the options menu, then removes the caption and wallpaper items when those features
	 * are off. The share item is added in code and always shown as an action with its own icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null)
		{
			if (!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled)
		{
			MenuItem item = menu.add(
										0,
										R.id.share,
										0,
										R.string.options_menu_share
									);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Loads the content ad into the same layout used in onCreate.
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBanner.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery188984_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate; this activity must not hold the receiver after
		// destruction.
		unregisterReceiver(wallpaperReceiver);
	}
	
	/**
	 * Toggling captions animates the current page and updates the other live pages without
	 * animation through the weak map. Pages whose fragments were destroyed are skipped and pick up
	 * captionState from getItem when they are recreated.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId() )
		{
			case R.id.captions:
				captionState = !captionState;
				int index = pager.getCurrentItem();
				refreshFragment(index, captionState, true);
				
				for (
						int i = 0;
						(i >= 0) && (i < pagerAdapter.getCount());
						i++
					)
				{
					PhotoViewerFragment frag = null;					
					WeakReference<Fragment> weakRef = pagerAdapter.fragments.get(i);
					if (weakRef != null)
					{
						// get returns null once the fragment is collected or cleared by
						// destroyItem, and such entries are skipped.
						frag = (PhotoViewerFragment) weakRef.get();
					}
					
					if (i != index)
					{
						if (frag != null)
						{
							frag.setCaptionState(captionState, false);
						}
					}
				}
				
				break;
			
			case R.id.share:
				Intent intent = createShareChooser(pager.getCurrentItem() );
				if (intent != null)
				{
					startActivity(intent);
				}
				break;
				
			case R.id.set_as_wallpaper:
				checkPermissionAndSetWallpaper();
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
	
	// Scroll state changes need no handling.
	@Override
	public final void onPageScrollStateChanged(int state)
	{
		
	}
	
	// Keeps the captions of the current and the next page in step while scrolling.
	@Override
	public final void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
	{
		refreshFragment(pos, captionState, false);
		refreshFragment(pos + 1, captionState, false);
	}
	
	// Called when a new page becomes the selected one.
	@Override
	public final void onPageSelected(int pos)
	{
		pager.activeItem = null;
		
		refreshFragment(pos, captionState, false);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(
											int requestCode,
											String[] permissions,
											int[] grantResults
										  )
	{
		// Only one permission is requested, so only the first grant result is checked; a denial
		// does nothing.
		switch (requestCode)
		{
			case WALLPAPER_PERMISSION_REQUEST:
				{
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						setAsWallpaper( pager.getCurrentItem() );
					}
					
					break;
				}
			
			default:
				{
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
				}
		}
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		// Runs after onCreate and re-applies the flag saved under the same key that
		// onSaveInstanceState writes.
		if (savedState != null)
		{
			captionState = savedState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if (outState != null)
		{
			outState.putBoolean("CaptionState", captionState);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Swaps each unpinned detail style for its pinned counterpart and leaves any other style
	 * unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int result = super.getDetailOverridesResId();
		if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else
		{
			if (result == R.style.DetailOverrides_UnpinnedNoImage)
			{
				result = R.style.DetailOverrides_PinnedNoImage;
			}
		}
		return result;
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	
	/**
	 * A FragmentStatePagerAdapter destroys off-screen fragments while keeping their saved state,
	 * so the weak map is the only way to reach pages that are still alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
		/**
		 * Keyed by page position; entries are cleared rather than removed, so a key may map to an
		 * empty reference.
		 */
		Map<Integer, WeakReference<Fragment>> fragments;
		
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
			fragments = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// Clearing the reference stops the caption loop from reaching a fragment that is being
			// destroyed.
			WeakReference<Fragment> fragment = fragments.get(position);
			if (fragment != null)
			{
				fragment.clear();
			}
		}
		
		@Override
		public int getCount()
		{
			// Page count comes from the files array alone, so the titles and captions arrays must
			// be at least as long, or getItem throws on the missing position.
			return getResources().getStringArray(R.array.Gallery188984_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			Fragment result = null;
			
			Resources resources = getResources();
			if (resources != null)
			{
				String[] photoFiles = resources.getStringArray(R.array.Gallery188984_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery188984_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery188984_photo_captions);
				
				if ( (photoFiles != null) && (photoTitles != null) && (photoCaptions != null) )
				{
					// Each fragment receives the current captionState, so pages created after a
					// toggle already match it.
					result = PhotoViewerFragment.newInstance(
													"Gallery188984/gallery_905565_750372_188984/" + photoFiles[position],
													photoTitles[position],
													photoCaptions[position],
													captionState,
													imageCache
												  );
				}
			}
			
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object result = super.instantiateItem(container, position);
			if (result != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) result;
				// Replaces any older reference for this position so the map points at the fragment
				// the pager now holds.
				WeakReference<Fragment> oldFrag = fragments.get(position);
				if (oldFrag != null)
				{
					oldFrag.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(fragment) );
			}
			return result;
		}
    }
	
	/**
	 * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, but a toast appears only while a
	 * request from this activity is pending. The flag is then reset, so each request toasts at
	 * most once.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
		   		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		   		wallpaperPending = false;
			}
		}
	}
}
