/*
 * Caches timeline statuses in the "weibo" table, grouped by owner account and list id. bulkInsert
 * upserts a batch inside one transaction, and getList reads at most 50 JSON rows of one owner and
 * list. deleteAll clears either a whole owner or one of its lists. Direct database writes hold
 * DataProvider.DBLock, while update and delete go through the inherited helpers on the statuses
 * content URI.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.utils.BaseColumns;

public class StatusDataHelper extends BaseDataHelper {

    public static final class StatusDBInfo implements BaseColumns {


        private StatusDBInfo(){
        }

        public static final SQLiteTable TABLE = new SQLiteTable(
                "weibo")
                .addColumn("weibo_id", Column.DataType.INTEGER).addColumn(
                        "list_id", Column.DataType.INTEGER).addColumn(
                        "owner_id", Column.DataType.INTEGER).addColumn(
                        "json", Column.DataType.TEXT);
    }

    public StatusDataHelper() {
        super(AppData.getContext());
    }

    /**
     * list_id and owner_id are left out here; bulkInsert adds them for each row.
     */
    private ContentValues getContentValues(Status status) {
        ContentValues values = new ContentValues();
        values.put("_id", status._id);
        values.put("weibo_id", status.id);
        values.put("json", status.getJson());
        return values;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.STATUSES_CONTENT_URI;
    }

    /**
     * Matches on weibo_id alone, so a status stored under several owners or lists is rewritten in
     * each of them.
     */
    public void update(Status status) {
        ContentValues values = getContentValues(status);
        values.remove("_id");
        update(values, "weibo_id=?",
                new String[]{String.valueOf(status.id)});
    }

    public Cursor getList(long owner_id, long listId) {
        // The LIMIT is appended to the sort order argument, so the query returns the 50 rows with
        // the highest weibo_id. With 80 stored rows, the 30 lowest are not returned.
        return query(new String[]{"json"}, "owner_id=? AND list_id=?", new String[]{String.valueOf(owner_id), String.valueOf(listId)}, "weibo_id DESC " + "LIMIT 50");
    }

    /**
     * Upserts each status for this owner and list. The update matches owner_id, list_id and
     * weibo_id, and a new row is inserted only when that update misses. Returns the number
     * inserted; updated rows are not counted. A throw leaves the transaction unmarked, so the
     * whole batch is rolled back.
     */
    public int bulkInsert(long owner_id, List<Status> statuses, long listId) {
        synchronized (DataProvider.DBLock) {
            int insertCount = 0;
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                for (Status status : statuses) {
                    ContentValues values = getContentValues(status);
                    values.remove("_id");
                    values.put("list_id", listId);
                    values.put("owner_id", owner_id);

                    int result = db.update("weibo", values, "owner_id=? AND list_id=? AND weibo_id" +
                            "=?", new String[]{String.valueOf(owner_id), String.valueOf(listId), String.valueOf(status.id)});

                    if (result == 0) {
                        db.insert("weibo", "_id", values);
                        insertCount++;
                    }
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return insertCount;
        }
    }

    /**
     * Both delete overloads match weibo_id only, so they remove that status from every owner and
     * list.
     */
    public int delete(long id) {
        return delete(getContentUri(), "weibo_id=?", new String[]{String.valueOf(id)});
    }

    public int delete(Status status) {
        return delete(getContentUri(), "weibo_id=?", new String[]{String.valueOf(status.id)});
    }

    public int deleteAll(long owner_id, long listId) {
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete("weibo",
                    "owner_id=? AND list_id=?",
                    new String[]{String.valueOf(owner_id), String.valueOf(listId)});
        }
    }

    /**
     * Removes every list of this owner in one statement and returns the number of rows deleted.
     */
    public int deleteAll(long owner_id) {
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete("weibo",
                    "owner_id=? ",
                    new String[]{String.valueOf(owner_id)});
        }
    }
}
