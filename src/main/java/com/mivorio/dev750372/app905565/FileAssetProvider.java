/*
 * Read-only provider serving files from the app's assets, where the URI path without its leading
 * slash names the asset. Both open methods hand back a descriptor from AssetManager.openFd, query
 * describes the asset in a one-row cursor, and every entry is typed image/jpeg. The AssetManager
 * is fetched in onCreate, which the platform runs before the other methods; delete, update and
 * insert change nothing.
 */
package com.mivorio.dev750372.app905565;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assets;

    private static String buildErrorMessage(final Uri uri) {
        // Resolves the message through the application context, filling the resource string's
        // argument with the URI.
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        // Same type for every URI, whatever the asset holds.
        return "image/jpeg";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        // The path "/docs/a.jpg" gives the asset name "docs/a.jpg".
        final String assetName = uri.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(assetName);
        } catch (IOException e) {
            // A missing asset, or one openFd cannot give a descriptor for, surfaces as
            // FileNotFoundException, the only checked exception the method may throw.
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(final Uri url, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
        final String assetName = url.getPath().substring(1);
        if (assetName == null) {
            throw new FileNotFoundException(buildErrorMessage(url));
        }
        try {
            return assets.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(url));
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

        final String assetName = uri.getPath().substring(1);

        // Try and get the size, fails silently
        long assetSize = 0;
        if (assetName != null) {
            AssetFileDescriptor afd = null;
            try {
                afd = assets.openFd(assetName);
                if (afd != null) {
                    assetSize = afd.getLength();
                }
            } catch (IOException e) {
                // size stays unknown
            } finally {
                if (afd != null) {
                    try {
                        // Only the length is needed, so the descriptor is closed straight away.
                        afd.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }

        final String[] columns;
        // A size of 0 means the open failed or the asset is empty; the _size column is then left
        // out.
        if (assetSize == 0) {
            columns = new String[]{"_display_name", "mime_type", "_data"};
        } else {
            columns = new String[]{"_display_name", "_size", "mime_type", "_data"};
        }

        final MatrixCursor cursor = new MatrixCursor(columns);
        // Display name and _data both get the last path segment, so "/docs/a.jpg" yields "a.jpg"
        // for each.
        cursor.addRow(assetSize == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment()});

        return cursor;
    }

    @Override
    public int update(final Uri url, final ContentValues values, final String where, final String[] whereArgs) {
        return 0;
    }
}
