/*
 * Serves the app store tables as a content provider over the database that PaxAppStoreOpenHelper
 * opens. Each of query, insert, update and delete takes the table from the URI and, for a row URI,
 * adds an _id condition bound to the URI's last segment. Successful writes notify the content
 * resolver, and query cursors are registered for notification on their URI, so readers see later
 * changes.
 */
package com.pax.appstore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * The app store's and PaxAppStoreTool's way into the three tables; a URI names its table by its
 * first path segment, as PaxAppStoreDefine.getContentUri builds it, and a row by the id after it.
 */
public class PaxAppStoreProvider extends ContentProvider {

    private PaxAppStoreOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new PaxAppStoreOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = openHelper.getReadableDatabase().query(getTable(uri), projection,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        // The cursor is registered for this URI and its descendants, so a notifyChange on a row
        // URI from insert also reaches a cursor opened on the table URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);
        long id = openHelper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and nothing is
        // notified.
        if (id < 0) return null;
        Uri rowUri = PaxAppStoreDefine.getContentUri(table, id, getContext().getPackageName());
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(getTable(uri),
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        // Only the URI as given is notified, and only when at least one row changed.
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(getTable(uri), values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String getTable(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    // A row URI narrows the selection to its _id.
    private static String getSelection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        // Example: a null selection on a row URI ending in 3 gives _id=?, while a selection of
        // key=? gives (key=?) AND (_id=?).
        return DatabaseUtils.concatenateWhere(selection, "_id=?");
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) return selectionArgs;
        // The id goes after the caller's arguments to match the placeholder order from
        // getSelection, so [host] becomes [host, 3]. Both methods must test the same segment
        // count, or arguments and placeholders fall out of step.
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
    }
}
