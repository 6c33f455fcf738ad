/*
 * Base for the table helpers. A subclass names its table's uri in getContentUri, and the protected
 * methods pass queries, inserts, updates and deletes for that uri to the ContentResolver, which
 * routes them to the provider registered for the uri's authority. getCursorLoader builds a loader
 * on the same uri, so it reloads when a write there notifies it.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * Reads and writes one table through the ContentResolver, so every write notifies the loaders
 * watching getContentUri().
 */
public abstract class BaseDataHelper {

    /**
     * Used only to reach the ContentResolver; the helpers shown pass AppData's context.
     */
    private Context mContext;

    public BaseDataHelper(Context context) {
        mContext = context;
    }

    protected abstract Uri getContentUri();

    protected Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mContext.getContentResolver().query(getContentUri(), projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Same as query. Subclasses add getList overloads with typed arguments that build the
     * selection for it.
     */
    protected Cursor getList(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return query(projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns the new row's uri, whose second path segment is its _id.
     */
    protected Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    protected int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }

    protected int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }

    /**
     * Unlike the other methods, delete takes its uri as an argument; the subclasses shown pass
     * getContentUri().
     */
    protected int delete(Uri uri, String selection, String[] selectionArgs) {
        return mContext.getContentResolver().delete(uri, selection, selectionArgs);
    }

    protected CursorLoader getCursorLoader(Context context, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return new CursorLoader(context, getContentUri(), projection, selection, selectionArgs,
                sortOrder);
    }
}
