package com.myapp.New.York.City.Hd.Wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Exposes files from the assets tree to other applications through content URIs.
 * The URI path, without its leading slash, is the asset name.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Convenience method for building an error message for cases where a file
     * cannot be opened.
     * @param uri The handled URI.
     * @return The error message.
     */
    private static String buildErrorMessage(Uri uri) {
        // The URI is passed as the format argument of the string resource, so the message names
        // the URI that failed.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //do nothing
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever the asset's extension; the share intent in the
        // gallery uses the same type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //do nothing
        return null;
    }

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    /**
     * The URI path without its leading slash is the asset name: a path of
     * /Gallery88102/gallery_0/a.jpg opens asset Gallery88102/gallery_0/a.jpg. The mode is ignored.
     * Any IOException becomes FileNotFoundException, the only checked exception this override may
     * throw.
     */
    @Override public AssetFileDescriptor
    openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        //AssetManager.openFd only works on uncompressed asset files
        String path = uri.getPath().substring(1); //remove leading slash
        if(path == null) throw new FileNotFoundException(buildErrorMessage(uri));
        try {
            return assetManager.openFd(path);
        }catch(IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor
    openFile(Uri uri, String mode) {
        return null;
    }

    /**
     * Same lookup as openAssetFile. The requested MIME type and options are ignored.
     */
    @Override public AssetFileDescriptor
    openTypedAssetFile(Uri uri, String mimeType, Bundle opts)
            throws FileNotFoundException {
        //AssetManager.openFd only works on uncompressed asset files
        String path = uri.getPath().substring(1); //remove leading slash
        if(path == null) throw new FileNotFoundException(buildErrorMessage(uri));
        try {
            return assetManager.openFd(path);
        }catch(IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override public Cursor
    query(Uri uri, String[] projection, String selection,
         String[] selectionArgs, String sortOrder) {
        // Always returns a single row. The display name and the DATA column both hold the last
        // path segment, not a file system path.
        String path = uri.getPath().substring(1); //remove leading slash
        //Determine file size, if possible
        long fileSize = 0;
        // An IOException leaves fileSize at 0, which only drops the size column; the query itself
        // never fails.
        try {
            if (path != null) {
                AssetFileDescriptor afd = assetManager.openFd(path);
                if (afd != null) {
                    fileSize = afd.getLength();
                    afd.close();
                }
            }
        } catch (IOException e ) { }

        // The size column is present only when the length is nonzero. The row below must follow
        // the same column order in both branches.
        String columnNames[] = fileSize == 0 ? new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA }
            : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        MatrixCursor cursor = new MatrixCursor(columnNames);
        cursor.addRow(fileSize == 0 ? new Object[] { uri.getLastPathSegment(), getType(uri), uri.getLastPathSegment() } :
            new Object[] { uri.getLastPathSegment(), fileSize, getType(uri), uri.getLastPathSegment() });
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        //do nothing
        return 0;
    }
}
