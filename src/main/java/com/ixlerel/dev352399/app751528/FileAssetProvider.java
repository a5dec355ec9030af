/*
 * Exposes the app's packaged assets as read-only content, mapping each URI path, minus its leading
 * slash, to an asset path. onCreate caches the AssetManager that openAssetFile, openTypedAssetFile
 * and query all read through. openAssetFile and openTypedAssetFile return a descriptor over the
 * asset. query returns a one-row metadata cursor. Insert, update and delete change nothing, and
 * every URI is typed image/jpeg.
 */
package com.ixlerel.dev352399.app751528;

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

    /**
     * Formats the localized unable_to_open_file string with the URI so every failure path reports
     * the same text.
     */
    private static String openFailureMessage(Uri uri) {
        String sMsg = AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
        return sMsg;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed and is not derived from the asset's extension or content.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Set once here, so the other methods depend on the provider having been created first.
        assets = this.getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Asset path is the URI path without its leading slash
        String zPath = uri.getPath().substring(1);
        if (zPath == null) {
            throw new FileNotFoundException(openFailureMessage(uri));
        }
        try {
            // Any IOException from openFd, such as a missing asset, is rethrown as
            // FileNotFoundException, the only checked exception these open methods may throw.
            AssetFileDescriptor fd = assets.openFd(zPath);
            return fd;
        } catch (IOException x) {
            throw new FileNotFoundException(openFailureMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Uses the same path mapping and error handling as openAssetFile; mimeTypeFilter and opts
        // do not affect the result.
        String zPath = uri.getPath().substring(1);
        if (zPath == null) {
            throw new FileNotFoundException(openFailureMessage(uri));
        }
        try {
            AssetFileDescriptor fd = assets.openFd(zPath);
            return fd;
        } catch (IOException x) {
            throw new FileNotFoundException(openFailureMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String zPath = uri.getPath().substring(1);
        // Zero stands for an unknown size, which decides the cursor shape below.
        long sz = 0;
        if (zPath != null) {
            AssetFileDescriptor fd;
            try {
                // The descriptor is opened only to read its length and is closed in the finally
                // block.
                fd = assets.openFd(zPath);
                if (fd != null) {
                    try {
                        sz = fd.getLength();
                    } finally {
                        try {
                            fd.close();
                        } catch (IOException x) {
                            // a failed close keeps the size already read
                        }
                    }
                }
            } catch (IOException x) {
                // A missing asset still yields a row, just without the _size column.
                sz = 0;
            }
        }
        // The _size column is only reported when the asset length is known
        String[] cols = sz == 0
                ? new String[]{"_display_name", "mime_type", "_data"}
                : new String[]{"_display_name", "_size", "mime_type", "_data"};
        MatrixCursor mc = new MatrixCursor(cols);
        // For a URI ending in /img/a.jpg whose asset is 2048 bytes, the row is a.jpg, 2048,
        // image/jpeg, a.jpg; _data carries the last path segment, not a filesystem path.
        Object[] row = sz == 0
                ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), sz, "image/jpeg", uri.getLastPathSegment()};
        mc.addRow(row);
        return mc;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
