/*
 * Caches comment lists per account. Each row stores one comment's json, tagged with the owner, the
 * list (CommentType ordinal) and the Author ordinal. bulkInsert, reduceCommentTable and deleteAll
 * work on the database directly, under DataProvider.DBLock, so they send no change notification.
 * getList and delete(Comment) go through the provider. reduceCommentTable trims one list to its 50
 * highest comment_ids.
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
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.utils.BaseColumns;

/**
 * A comment row is identified by owner_id, comment_type, author and comment_id, so one comment can
 * be stored once in each list of each owner.
 */
public class CommentDataHelper extends BaseDataHelper {

    /**
     * comment_type holds the ordinal, so reordering these constants changes what stored rows mean.
     */
    public static enum CommentType {
        Poly, ToMe, Mention, ByMe
    }

    public static final class CommentDBInfo implements BaseColumns {

        private CommentDBInfo() {
        }

        public static final SQLiteTable TABLE = new SQLiteTable(
                "comment")
                .addColumn("comment_id", Column.DataType.INTEGER)
                .addColumn("comment_type", Column.DataType.INTEGER)
                .addColumn("author", Column.DataType.INTEGER)
                .addColumn("owner_id", Column.DataType.INTEGER)
                .addColumn("json", Column.DataType.TEXT);
    }

    /**
     * The placeholders are bound in the order owner, type, author; listArgs builds arguments in
     * that order.
     */
    private static final String LIST_SELECTION = "owner_id=? AND comment_type=? AND author=?";

    public CommentDataHelper() {
        super(AppData.getContext());
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.COMMENTS_CONTENT_URI;
    }

    /**
     * Both enums are stored by ordinal. For example, ToMe with author ordinal 0 for owner 42 gives
     * {"42","1","0"}.
     */
    private static String[] listArgs(long owner_id, CommentType type, Author author) {
        return new String[]{String.valueOf(owner_id), String.valueOf(type.ordinal()),
                String.valueOf(author.ordinal())};
    }

    /**
     * Returns only the json column (Comment.fromCursor reads column 0), newest first.
     */
    public Cursor getList(long owner_id, CommentType type, Author author) {
        return query(new String[]{"json"}, LIST_SELECTION, listArgs(owner_id, type, author),
                "comment_id DESC");
    }

    /**
     * Updates the row of each comment already in this list or inserts it, all in one transaction.
     * Returns only the number of new rows.
     */
    public int bulkInsert(long owner_id, CommentType type, Author author, List<Comment> comments) {
        // The provider's own calls take the same lock, so these writes cannot interleave with them
        // in this process.
        synchronized (DataProvider.DBLock) {
            int insertCount = 0;
            SQLiteDatabase db = DataProvider.getDBHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                for (Comment comment : comments) {
                    ContentValues values = new ContentValues();
                    values.put("comment_id", comment.id);
                    values.put("comment_type", type.ordinal());
                    values.put("author", author.ordinal());
                    values.put("owner_id", owner_id);
                    values.put("json", comment.getJson());

                    // The extra comment_id condition limits the update to this one comment in this
                    // one list; the same comment stored for another list or owner is left
                    // unchanged.
                    int result = db.update("comment", values, LIST_SELECTION + " AND comment_id=?",
                            new String[]{String.valueOf(owner_id), String.valueOf(type.ordinal()),
                                    String.valueOf(author.ordinal()), String.valueOf(comment.id)});
                    if (result == 0) {
                        // "_id" is the nullColumnHack argument; values always holds five columns
                        // here.
                        db.insert("comment", "_id", values);
                        insertCount++;
                    }
                }
                // Without this call, endTransaction rolls back every write in the batch. An
                // exception thrown in the loop skips it, so nothing from the batch is kept.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Because the writes bypassed the provider, loaders on COMMENTS_CONTENT_URI are not
            // told about them.
            return insertCount;
        }
    }

    /**
     * Keeps the newest 50 rows of this list and deletes the rest, in one transaction.
     */
    public void reduceCommentTable(long owner_id, CommentType type, Author author) {
        synchronized (DataProvider.DBLock) {
            SQLiteDatabase db = DataProvider.getDBHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                String[] args = listArgs(owner_id, type, author);
                // Counts the rows of this one list only, using the same three arguments.
                Cursor cursor = db.rawQuery("select count(comment_id) from comment where "
                        + LIST_SELECTION, args);
                int total = cursor.moveToNext() ? cursor.getInt(0) : 0;
                cursor.close();

                // For example, 73 rows gives diff 23: the 23 lowest comment_ids of the list are
                // deleted, leaving the 50 highest, which getList returns first.
                int diff = total - 50;
                if (diff > 0) {
                    // The subquery picks rows by _id, so the limit applies to the filtered,
                    // ordered list alone. The arguments are bound by position: the three selection
                    // values first, then the limit.
                    db.execSQL("delete from comment where _id in (select _id from comment where "
                            + LIST_SELECTION + " order by comment_id asc limit ?)",
                            new Object[]{args[0], args[1], args[2], diff});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public int deleteAll(long owner_id, CommentType type, Author author) {
        synchronized (DataProvider.DBLock) {
            SQLiteDatabase db = DataProvider.getDBHelper().getWritableDatabase();
            // Deletes straight from the database, so no change is notified.
            return db.delete("comment", LIST_SELECTION, listArgs(owner_id, type, author));
        }
    }

    /**
     * Removes this comment from every owner and list.
     */
    public int delete(Comment comment) {
        // Goes through the provider, so this delete, unlike the others here, notifies the comments
        // uri.
        return delete(getContentUri(), "comment_id=?", new String[]{String.valueOf(comment.id)});
    }
}
