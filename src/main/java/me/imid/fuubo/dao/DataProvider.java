/*
 * Serves every table of fuubo.db through one ContentProvider. The first path segment of a uri
 * picks a table from TABLES, each call runs on the shared DBHelper while holding a lock, and
 * writes notify the uri so cursors registered on it reload. A subclass overrides getLock,
 * getOpenHelper and getTableName to serve another database with the same query and write code.
 * DBHelper creates every registered table when the database file is first made.
 */
package me.imid.fuubo.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.task.BaseTask;

/**
 * The app's database behind content://me.imid.fuubo.provider/&lt;path&gt;, one path per table.
 * Writes through the resolver notify the path's uri; helpers writing straight to getDBHelper()
 * hold DBLock.
 */
public class DataProvider extends ContentProvider {

    public static final String AUTHORITY = "me.imid.fuubo.provider";
    /**
     * Every provider call takes this lock, and helpers that write to getDBHelper() directly hold
     * it too, so within this process the two kinds of write do not interleave.
     */
    public static final Object DBLock = new Object();

    public static final Uri STATUSES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/statuses");
    public static final Uri MENTIONS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/mentions");
    public static final Uri COMMENTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/comments");
    public static final Uri FAVORITES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
    public static final Uri USERS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/users");
    public static final Uri FRIENDS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/friends");
    public static final Uri AT_FRIENDS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/atfriends");
    public static final Uri SMILEYS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/smileys");
    public static final Uri SMILEY_PACKAGES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/smiley_packages");
    public static final Uri GROUPS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/groups");
    public static final Uri TASKS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tasks");

    /**
     * Table of each uri path.
     */
    private static final HashMap<String, SQLiteTable> TABLES = new HashMap<String, SQLiteTable>();

    static {
        // The keys are the path segments of the uris above; a path with no entry here makes
        // getTableName throw.
        TABLES.put("statuses", StatusDataHelper.StatusDBInfo.TABLE);
        TABLES.put("mentions", MentionDataHelper.MentionDBInfo.TABLE);
        TABLES.put("comments", CommentDataHelper.CommentDBInfo.TABLE);
        TABLES.put("favorites", FavoriteDataHelper.FavoriteDBInfo.TABLE);
        TABLES.put("users", FuuboUserDataHelper.UserInfo.TABLE);
        TABLES.put("friends", FriendDataHelper.FriendInfo.TABLE);
        TABLES.put("atfriends", AtFriendsDataHelper.AtFriendsDBInfo.TABLE);
        TABLES.put("smileys", SmileyDataHelper.SmileyDBInfo.TABLE);
        TABLES.put("smiley_packages", SmileyPackageDataHelper.SmileyPackageDBInfo.TABLE);
        TABLES.put("groups", GroupDataHelper.GroupDBInfo.TABLE);
        TABLES.put("tasks", BaseTask.TaskInfo.TABLE);
    }

    /**
     * Replaced by getDBHelper whenever the application context changes; it is read and set only
     * while DBLock is held.
     */
    private static DBHelper sDBHelper;

    /**
     * One helper per application context, so a new application (as in each Robolectric test) gets
     * its own database.
     */
    public static DBHelper getDBHelper() {
        synchronized (DBLock) {
            Context context = AppData.getContext();
            if (sDBHelper == null || sDBHelper.mContext != context) {
                // Every table in TABLES goes to the helper. DBHelper.onCreate runs only when the
                // file is first made, so a table added to TABLES later is not created in a
                // database that already exists.
                sDBHelper = new DBHelper(context, "fuubo.db", TABLES.values().toArray(new SQLiteTable[0]));
            }
            return sDBHelper;
        }
    }

    /**
     * Overridden in MessageDataProvider; the query and write methods below use whatever these
     * three methods return.
     */
    protected Object getLock() {
        return DBLock;
    }

    protected SQLiteOpenHelper getOpenHelper() {
        return getDBHelper();
    }

    protected String getTableName(Uri uri) {
        // Only the first segment counts, so an appended id, such as the one insert returns, is
        // ignored; callers choose rows through the selection.
        SQLiteTable table = TABLES.get(uri.getPathSegments().get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table.getTableName();
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; getOpenHelper opens the database on the first call that needs
        // it.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        synchronized (getLock()) {
            SQLiteDatabase db = getOpenHelper().getReadableDatabase();
            Cursor cursor = db.query(getTableName(uri), projection, selection, selectionArgs, null,
                    null, sortOrder);
            // Registers the cursor on the request uri, so a later notifyChange on that uri makes
            // CursorLoaders built on it reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (getLock()) {
            // SQLiteDatabase.insert returns -1 instead of throwing when it fails; that result is
            // turned into an SQLException here.
            long rowId = getOpenHelper().getWritableDatabase().insert(getTableName(uri), null, values);
            if (rowId < 0) {
                throw new SQLException("Failed to insert row into " + uri);
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }
    }

    /**
     * All rows go in one transaction; a row the table refuses (e.g. a UNIQUE clash) is skipped.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (getLock()) {
            int count = 0;
            String table = getTableName(uri);
            SQLiteDatabase db = getOpenHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    // A refused row makes insert return -1, so count holds only the rows stored;
                    // 10 values with 2 clashes returns 8.
                    if (db.insert(table, null, value) >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // A single notification covers the whole batch and is sent after the transaction ends,
            // even when count is 0.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (getLock()) {
            int count = getOpenHelper().getWritableDatabase().update(getTableName(uri), values,
                    selection, selectionArgs);
            // Notifies even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (getLock()) {
            int count = getOpenHelper().getWritableDatabase().delete(getTableName(uri), selection,
                    selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    /**
     * Creates the given tables on the first open.
     */
    public static class DBHelper extends SQLiteOpenHelper {

        /**
         * getDBHelper compares this with the current application context to decide whether to
         * build a new helper.
         */
        final Context mContext;
        private final SQLiteTable[] mTables;

        DBHelper(Context context, String name, SQLiteTable... tables) {
            // Database version 1 and the default cursor factory; the file name comes from the
            // caller.
            super(context, name, null, 1);
            mContext = context;
            mTables = tables;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (SQLiteTable table : mTables) {
                table.create(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
