package com.ixlalia.viga.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * What the phone's gallery gives an app that picked an image (ACTION_PICK): a content Uri whose
 * MediaStore DATA column is the file's path and which opens as the file.
 */
public class PickedImages extends ContentProvider {

    public static final String AUTHORITY = "com.ixlalia.viga.host.pickedimages";

    /**
     * The content Uri the gallery would answer for the file; registers this provider for the
     * running app (Robolectric forgets providers between tests).
     */
    public static Uri uriOf(File file) {
        Robolectric.setupContentProvider(PickedImages.class, AUTHORITY);
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath("images").appendPath(file.getAbsolutePath()).build();
    }

    private static File fileOf(Uri uri) {
        return new File(uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE});
        cursor.addRow(new Object[] {file.getAbsolutePath(), file.getName(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String type = java.net.URLConnection.guessContentTypeFromName(fileOf(uri).getName());
        return type != null ? type : "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
