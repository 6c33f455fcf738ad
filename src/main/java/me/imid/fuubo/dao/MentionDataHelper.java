/*
 * Keeps mention statuses in the "mention" table, split by owner account and by Author ordinal.
 * bulkInsert upserts a batch inside one transaction. reduceCommentTable trims one owner and author
 * pair down to 50 rows, and getList reads that pair's JSON with the highest weibo_id first. Writes
 * that touch the database directly hold DataProvider.DBLock. Single-status update and delete go
 * through the inherited helpers on the mentions content URI.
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
import me.imid.fuubo.type.weibo.Author;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.utils.BaseColumns;

public class MentionDataHelper extends BaseDataHelper {

    public static final class MentionDBInfo implements BaseColumns {

        private MentionDBInfo(){
        }

        public static final SQLiteTable TABLE = new SQLiteTable(
                "mention")
                .addColumn("weibo_id", Column.DataType.INTEGER).addColumn(
                        "author", Column.DataType.INTEGER).addColumn(
                        "owner_id", Column.DataType.INTEGER).addColumn(
                        "json", Column.DataType.TEXT);
    }

    public MentionDataHelper() {
        super(AppData.getContext());
    }

    /**
     * Only _id, weibo_id and json are filled here; bulkInsert adds author and owner_id.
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
        return DataProvider.MENTIONS_CONTENT_URI;
    }

    /**
     * Matches on weibo_id alone, so every stored copy of that status is rewritten, whatever its
     * owner or author.
     */
    public void update(Status status) {
        ContentValues values = getContentValues(status);
        values.remove("_id");
        update(values, "weibo_id=?",
                new String[]{String.valueOf(status.id)});
    }

    /**
     * Counts and then deletes within one transaction under the lock, so the count and the delete
     * see the same rows.
     */
    public void reduceCommentTable(long owner_id, Author author) {
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                // The where clause is built from a long and an enum ordinal, both numbers. The
                // count, the delete and its subquery all reuse it.
                String whereClause = " where owner_id=" + owner_id + " AND author=" + author.ordinal();
                String countStatement = "select count(weibo_id) as total from mention" + whereClause;
                Cursor cursor = db.rawQuery(countStatement, null);
                int total = 0;
                if (cursor.moveToNext()) {
                    total = cursor.getInt(cursor.getColumnIndex("total"));
                }

                cursor.close();

                // keep only the newest 50 rows for this owner and author
                int diff = total - 50;
                if (diff > 0) {
                    String deleteStatement = " delete from mention" + whereClause + " AND weibo_id in ( " +
                            "select weibo_id from mention" + whereClause +
                            " order by weibo_id asc " + "limit " + diff + " ) ";
                    db.execSQL(deleteStatement);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }


    /**
     * Upserts each status for this owner and author. An update matching owner_id, weibo_id and
     * author runs first, and a new row is inserted only when that update matches no row. Returns
     * how many rows were inserted; updated rows are not counted.
     */
    public int bulkInsert(long owner_id, Author author, List<Status> statuses) {
        synchronized (DataProvider.DBLock) {
            int insertCount = 0;
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                for (Status status : statuses) {
                    ContentValues values = getContentValues(status);
                    values.remove("_id");
                    values.put("author", author.ordinal());
                    values.put("owner_id", owner_id);

                    int result = db.update("mention", values, "owner_id=? AND weibo_id=? AND author" +
                            "=?", new String[]{String.valueOf(owner_id), String.valueOf(status.id), String.valueOf(author.ordinal())});

                    if (result == 0) {
                        db.insert("mention", "_id", values);
                        insertCount++;
                    }
                }

                // If any statement throws, the transaction ends without being marked successful
                // and the whole batch is rolled back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }


            return insertCount;
        }
    }

    public int delete(long id) {
        return delete(getContentUri(), "weibo_id=?", new String[]{String.valueOf(id)});
    }

    public int delete(Status status) {
        return delete(getContentUri(), "weibo_id=?", new String[]{String.valueOf(status.id)});
    }

    /**
     * Clears the Status cache, then deletes this owner and author pair's rows directly under
     * DataProvider.DBLock, and returns the number removed.
     */
    public int deleteAll(long owner_id, Author author) {
        Status.clearCache();
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete("mention",
                    "owner_id=? AND author=?",
                    new String[]{String.valueOf(owner_id), String.valueOf(author.ordinal())});
        }
    }

    public Cursor getList(long owner_id, Author author) {
        return query(new String[]{"json"}, "owner_id=? AND author=?",
                new String[]{String.valueOf(owner_id), String.valueOf(author.ordinal())}, "weibo_id DESC");
    }
}
