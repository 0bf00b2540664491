/*
 * Answers queries for the media authority from the static paths map. Each registered URI yields
 * one cursor row per path, with the path in the first projected column and every other column
 * null. The remaining provider operations change nothing and return null, 0 or true.
 */
package ir.sytera.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Plays the device's media store: each content URI answers the file paths a test gives it. */
public class MediaStoreProvider extends ContentProvider {
    static final Map<Uri, String[]> paths = new HashMap<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String path : paths.get(uri)) {
            // Rows are sized to the caller's projection, so it must be non-null with at least one
            // column; a null path gives a row whose first column is null.
            Object[] row = new Object[projection.length];
            row[0] = path;
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
}
