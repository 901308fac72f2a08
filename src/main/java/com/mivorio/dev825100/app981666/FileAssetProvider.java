/*
 * Content provider that serves the app's bundled assets, taking the URI path minus its leading
 * slash as the asset name. The open methods return asset file descriptors and turn any IOException
 * into FileNotFoundException. query reports the display name, the size when it is known, a fixed
 * JPEG MIME type and the last path segment as data. Insert, update and delete change nothing.
 */
package com.mivorio.dev825100.app981666;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; the open and query methods depend on it.
     */
    private AssetManager assetManager;

    private static String getErrorMessage(Uri uri) {
        // The message comes from the application singleton rather than the provider's context,
        // with the URI filled into the string resource.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    public boolean onCreate() {
        this.assetManager = getContext().getAssets();
        return true;
    }

    public AssetFileDescriptor openAssetFile(final Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, e.g. "/img/a.jpg" becomes "img/a.jpg"; no path gives null.
        String fileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        try {
            return this.assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    public ParcelFileDescriptor openFile(final Uri uri, String mode) {
        return null;
    }

    public AssetFileDescriptor openTypedAssetFile(final Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Uses the same path-to-asset mapping and errors as openAssetFile; the MIME filter and
        // options are ignored.
        String fileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        try {
            return this.assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
    }

    public Cursor query(final Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The size stays 0 when there is no path or the asset cannot be opened.
        long fileSize = 0;
        String fileName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (fileName != null) {
            try {
                AssetFileDescriptor fd = this.assetManager.openFd(fileName);
                if (fd != null) {
                    fileSize = fd.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once and close
                        // failures are ignored.
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e2) {
            }
        }
        String[] columns;
        // With an unknown size the _size column is left out rather than set to 0, so the header
        // and row below stay the same length.
        if (fileSize == 0) {
            columns = new String[]{"_display_name", "mime_type", "_data"};
        } else {
            columns = new String[]{"_display_name", "_size", "mime_type", "_data"};
        }
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        Object[] row;
        if (fileSize == 0) {
            // The _data column holds the last path segment, not a filesystem path, and the MIME
            // type is image/jpeg whatever the asset is.
            row = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
        } else {
            row = new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
        }
        matrixCursor.addRow(row);
        return matrixCursor;
    }

    public String getType(Uri uri) {
        // Every URI is reported as JPEG, matching the query rows.
        return "image/jpeg";
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
