/*
 * Maps a Friend to the "friends" table and rewrites its stored row through the inherited update on
 * the friends content URI. The nested TABLE constant declares the columns,
 * getContentValuesWithoutId fills them from the Friend, and update finds the row by owner uid and
 * friend uid.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.net.Uri;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.type.weibo.Friend;
import me.imid.fuubo.utils.BaseColumns;

public class FriendDataHelper extends BaseDataHelper {

    public static final class FriendInfo implements BaseColumns {
        

        private FriendInfo() {
        }

        /**
         * These column names must match the keys put in getContentValuesWithoutId, since both
         * sides use literal strings.
         */
        public static final SQLiteTable TABLE = new SQLiteTable(
                "friends")
                .addColumn("UID",Column.DataType.INTEGER)
                .addColumn("screen_name", Column.DataType.TEXT)
                .addColumn("owner_uid", Column.DataType.INTEGER)
                .addColumn("at_time", Column.DataType.INTEGER)
                .addColumn("json", Column.DataType.TEXT)
                .addColumn("timestamp", Column.DataType.INTEGER);
    }

    private long mOwnerId;

    public FriendDataHelper(long ownerId) {
        super(AppData.getContext());
        mOwnerId = ownerId;
    }

    /**
     * Leaves out _id so an update never rewrites the row id; the row is found by owner_uid and UID
     * instead.
     */
    private ContentValues getContentValuesWithoutId(Friend friend) {
        ContentValues values = new ContentValues();
        values.put("UID", friend.getUid());
        values.put("screen_name", friend.getScreenName());
        values.put("owner_uid", friend.getOwnerUid());
        values.put("at_time", friend.getAtTime());
        values.put("json", friend.getJson());
        values.put("timestamp", friend.getTimestamp());
        return values;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.FRIENDS_CONTENT_URI;
    }


    public int update(Friend friend) {
        // Returns the number of rows matched by owner_uid and UID; Friend.clearCache runs first,
        // even when no row matches.
        Friend.clearCache();
        return update(getContentValuesWithoutId(friend),
                "owner_uid=? AND UID=?",
                new String[]{String.valueOf(friend.getOwnerUid()), String.valueOf(friend.getUid())});
    }

}
