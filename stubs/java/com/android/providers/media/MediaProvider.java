// Stand-in for the platform's media store (the provider of MediaStore's "media" authority): the image files under external storage, as its scanner finds them, with their rows and contents.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

    /** Every image file found so far; a row's _id is its place here, counted from 1. */
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** All image rows, or those whose column equals the argument when the selection is "column=?". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan(Environment.getExternalStorageDirectory());
        MatrixCursor cursor = new MatrixCursor(projection);
        String column = selection == null ? null : selection.split("=")[0].trim();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media._ID, i + 1);
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            if (file.exists() && (column == null || selectionArgs[0].equals(row.getAsString(column)))) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < values.length; c++) {
                    values[c] = row.get(projection[c]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    private void scan(File directory) {
        File[] children = directory.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                scan(child);
            } else if (child.getName().matches("(?i).*\\.(jpe?g|png|gif|webp)") && !files.contains(child)) {
                files.add(child);
            }
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(files.get((int) id - 1), ParcelFileDescriptor.parseMode(mode));
    }

    /** Rows come from the files alone; as on Android 11 and later, a caller's file path is refused. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.containsKey(MediaStore.MediaColumns.DATA)) {
            throw new IllegalArgumentException("Mutation of _data is not allowed.");
        }
        throw new UnsupportedOperationException("Only the scanner adds rows here.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows change with their files only.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows go with their files only.");
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
