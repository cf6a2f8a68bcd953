/*
 * Serves files bundled in the app's assets through a content provider, using the URI path without
 * its leading slash as the asset name. query returns one row with display name, MIME type and data
 * columns, and adds a size column only when the asset's length could be read. openAssetFile and
 * openTypedAssetFile return an AssetFileDescriptor for the same asset name. onCreate stores the
 * AssetManager that every lookup uses. Writes are not supported: insert returns null, and delete
 * and update report zero rows.
 */
package com.mivorio.dev674155.app786963;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set once in onCreate; query and both open methods read assets through it.
     */
    private AssetManager assets;


    @Override
    public boolean onCreate() {
        Context context = getContext();
        assets = context.getAssets();
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Drops the leading slash, so a path of "/Gallery205550/gallery_2/a.jpg" becomes the asset
        // name "Gallery205550/gallery_2/a.jpg".
        String fileName = uri.getPath().substring(1);
        // Zero also means the length is unknown: if openFd throws an IOException, the value stays
        // 0.
        long fileLength = 0;
        if (fileName != null) {
            try {
                AssetFileDescriptor fd = assets.openFd(fileName);
                if (fd != null) {
                    fileLength = fd.getLength();
                    try {
                        // The descriptor is needed only for its length, so it is closed right away
                        // and close failures are ignored.
                        fd.close();
                    } catch (IOException ignored) {}
                }
            } catch (IOException ignored) {}
        }

        String[] cols;
        // When the length is unknown, the SIZE column is left out entirely rather than reported as
        // 0.
        if (fileLength == 0) {
            cols = new String[]{
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            cols = new String[]{
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(cols);

        if (fileLength == 0) {
            // The display name and DATA both use the last path segment, and the MIME type is fixed
            // whatever the asset holds.
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(), fileLength, "image/jpeg", uri.getLastPathSegment()});
        }

        return cursor;
    }


    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // No plain file descriptor is given; readers are served by openAssetFile instead.
        return null;
    }


    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package;
                // any other failure falls through to the exception below.
                return assets.openFd(fileName);
            } catch (IOException ignored) {}
        }
        // Reached when openFd throws; the message is a string resource formatted with the
        // requested URI.
        throw new FileNotFoundException(errorMessage(uri));
    }


    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile; mimeTypeFilter and opts are not consulted.
        String fileName = uri.getPath().substring(1);
        if (fileName != null) {
            try {
                return assets.openFd(fileName);
            } catch (IOException ignored) {}
        }
        throw new FileNotFoundException(errorMessage(uri));
    }


    private static String errorMessage(Uri uri) {
        // Static, so the string is formatted through the application instance rather than the
        // provider's context.
        return MivorioApplication.getInstance().
                getString(R.string.unable_to_open_file, uri);
    }
}
