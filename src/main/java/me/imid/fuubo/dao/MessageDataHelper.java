/*
 * Caches comment and repost messages in the "messages" table. Each row is tagged with a
 * MessageType ordinal, the id of the status it targets and an attach id. bulkInsert upserts a
 * batch inside one transaction under MessageDataProvider.DBLock and gives every row the same
 * timestamp. It can then drop rows of the same target that the batch left alone. getCursorLoader
 * reads one target, type and attach set, highest own_id first.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.utils.BaseColumns;

public class MessageDataHelper extends BaseDataHelper {

    /**
     * Only the ordinals are stored, so reordering these constants would change the meaning of rows
     * already saved.
     */
    public static enum MessageType {
        COMMENT, REPOST
    }

    public static final class MessageDBInfo implements BaseColumns {

        public static final SQLiteTable TABLE = new SQLiteTable(
                "messages").addColumn("own_id", Column.DataType.INTEGER)
                .addColumn("target_id", Column.DataType.INTEGER)
                .addColumn("attach_id", Column.DataType.INTEGER)
                .addColumn("message_type", Column.DataType.INTEGER).addColumn("json", Column.DataType.TEXT)
                .addColumn("timestamp", Column.DataType.INTEGER);

        private MessageDBInfo() {
        }
    }

    public MessageDataHelper() {
        super(AppData.getContext());
    }

    /**
     * Any Message that is not a Comment is stored as REPOST. The type is written as the string
     * form of the ordinal, for example "0" for COMMENT.
     */
    private ContentValues getContentValues(long attachId, Message message) {
        ContentValues values = new ContentValues();
        values.put("own_id", message.id);
        values.put("target_id", message.getTargetId());
        values.put("attach_id", attachId);
        values.put("json", message.getJson());

        values.put("message_type", String.valueOf(message instanceof Comment ? MessageType.COMMENT.ordinal() :
                MessageType.REPOST.ordinal()));
        return values;
    }

    @Override
    protected Uri getContentUri() {
        return MessageDataProvider.MESSAGES_CONTENT_URI;
    }

    /**
     * Stores a single message stamped with the current time, using its target id as the attach id.
     */
    public Uri insert(Message message) {
        long timestamp = System.currentTimeMillis();
        ContentValues values = getContentValues(message.getTargetId(), message);
        values.put("timestamp", timestamp);
        return insert(values);
    }

    public int bulkInsert(List<? extends Message> messages, long attachId, boolean deleteRest) {
        synchronized (MessageDataProvider.DBLock) {
            int insertCount = 0;
            int updateCount = 0;
            SQLiteDatabase db = MessageDataProvider.getDBHelper().getWritableDatabase();

            // A single timestamp for the whole batch is what lets the later delete tell this
            // batch's rows apart from older ones.
            long timestamp = System.currentTimeMillis();
            db.beginTransaction();
            try {
                for (Message message : messages) {
                    ContentValues values = getContentValues(attachId, message);
                    values.put("timestamp", timestamp);
                    // Rows are matched on own_id and attach_id; a hit counts as an update and a
                    // miss is inserted. Only insertCount is returned.
                    int result = db.update("messages", values, "own_id=? AND " +
                                    "attach_id=?",
                            new String[]{String.valueOf(message.id), String.valueOf(attachId)});
                    if (result == 0) {
                        db.insert("messages", null, values);
                        insertCount++;
                    } else {
                        updateCount++;
                    }
                }

                // nothing was already stored: drop older rows of the same target that this batch did not touch
                if (deleteRest && updateCount == 0 && !messages.isEmpty()) {
                    // The target id and message type come from the first message, so the delete
                    // relies on the batch sharing one target and one type. For example, with
                    // deleteRest true and a batch of 20 new messages, the rows for that target,
                    // type and attach id that have a different timestamp are removed, leaving only
                    // these 20.
                    Message message = messages.get(0);
                    db.delete("messages",
                            "target_id=? AND timestamp!=? AND " +
                                    "message_type=? AND attach_id=?",
                            new String[]{String.valueOf(message.getTargetId()), String.valueOf(timestamp),
                                    String.valueOf(message instanceof Comment ? MessageType.COMMENT.ordinal() :
                                            MessageType.REPOST.ordinal()), String.valueOf(attachId)});
                }
                db.setTransactionSuccessful();
                // Writes made directly on SQLiteDatabase do not notify content observers on their
                // own, so the messages URI is notified here for loaders that watch it. This runs
                // only after the batch is marked successful.
                AppData.getContext().getContentResolver().notifyChange(getContentUri(), null);
            } finally {
                db.endTransaction();
            }
            return insertCount;
        }
    }

    public int delete(Message message) {
        return delete(getContentUri(), "own_id=?", new String[]{String.valueOf(message.id)});
    }

    public int deleteAll() {
        return delete(getContentUri(), null, null);
    }

    public CursorLoader getCursorLoader(Context context, long attachId, long targetId, MessageType messageType) {
        return new CursorLoader(context, getContentUri(), null, "target_id=? AND " +
                "message_type=? AND attach_id=?",
                new String[]{String.valueOf(targetId), String.valueOf(messageType.ordinal()), String.valueOf(attachId)},
                "own_id DESC");
    }
}
