/*
 * Reuses DataProvider's query and write methods for a second database file, fuubo_messages.db, by
 * overriding the lock, the open helper and the table lookup. It serves one table and accepts only
 * the path "messages". Its lock and helper are separate from DataProvider's, so its calls never
 * wait on the main database's lock.
 */
package me.imid.fuubo.dao;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import me.imid.common.data.AppData;

/**
 * The comment and repost cache of the detail screens, in a database of its own behind
 * content://me.imid.fuubo.messageprovider/messages, with its own lock.
 */
public class MessageDataProvider extends DataProvider {

    public static final String AUTHORITY = "me.imid.fuubo.messageprovider";
    public static final Object DBLock = new Object();

    public static final Uri MESSAGES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");

    /**
     * Hides DataProvider.sDBHelper and, like it, is rebuilt when the application context changes.
     */
    private static DBHelper sDBHelper;

    public static DBHelper getDBHelper() {
        synchronized (DBLock) {
            if (sDBHelper == null || sDBHelper.mContext != AppData.getContext()) {
                sDBHelper = new DBHelper(AppData.getContext(), "fuubo_messages.db",
                        MessageDataHelper.MessageDBInfo.TABLE);
            }
            return sDBHelper;
        }
    }

    @Override
    protected Object getLock() {
        return DBLock;
    }

    @Override
    protected SQLiteOpenHelper getOpenHelper() {
        return getDBHelper();
    }

    @Override
    protected String getTableName(Uri uri) {
        // Any other first path segment throws, matching DataProvider's handling of unknown paths.
        if (!"messages".equals(uri.getPathSegments().get(0))) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return MessageDataHelper.MessageDBInfo.TABLE.getTableName();
    }
}
