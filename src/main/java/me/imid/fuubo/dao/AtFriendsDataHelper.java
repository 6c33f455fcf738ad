/*
 * Keeps, for each account, the screen names the user has mentioned and the time each was last
 * used. getList reads the selected account's names, newest first. bulkUpdateOrInsert stamps every
 * given friend with one shared time: it updates the row when the name is already stored for that
 * owner and inserts a row otherwise. Both methods go through the provider, so every write notifies
 * observers of the at-friends uri.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.type.weibo.AtUserRequestData;
import me.imid.fuubo.type.weibo.Friend;
import me.imid.fuubo.utils.BaseColumns;

/**
 * The accounts the current user has mentioned, by screen name, most recently mentioned first.
 */
public class AtFriendsDataHelper extends BaseDataHelper {

    public static final class AtFriendsDBInfo implements BaseColumns {

        private AtFriendsDBInfo() {
        }

        public static final SQLiteTable TABLE = new SQLiteTable(
                "at_friends")
                .addColumn("owner_id", Column.DataType.INTEGER)
                .addColumn("nickname", Column.DataType.TEXT)
                .addColumn("timestamp", Column.DataType.INTEGER);
    }

    public AtFriendsDataHelper() {
        super(AppData.getContext());
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.AT_FRIENDS_CONTENT_URI;
    }

    public List<AtUserRequestData> getList() {
        List<AtUserRequestData> result = new ArrayList<AtUserRequestData>();
        // Only the nickname column is fetched, and AtUserRequestData.fromcursor builds each item
        // from that one column.
        Cursor cursor = query(new String[]{"nickname"}, "owner_id=?",
                new String[]{String.valueOf(CurrentUser.getSelectedUserId())}, "timestamp DESC");
        while (cursor.moveToNext()) {
            result.add(AtUserRequestData.fromcursor(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Moves each friend already stored to the top or adds it.
     */
    public void bulkUpdateOrInsert(List<Friend> friends) {
        long ownerId = CurrentUser.getSelectedUserId();
        // One timestamp covers the whole batch, so friends saved together tie in the DESC order,
        // and the database decides their order among themselves.
        long timestamp = System.currentTimeMillis();
        for (Friend friend : friends) {
            ContentValues values = new ContentValues();
            values.put("timestamp", timestamp);
            // update returns the number of rows it matched. 0 means this name is new for the
            // owner, so the same values, now with owner and name added, are inserted. Each step is
            // its own provider call, so a list of n friends can send up to 2n change
            // notifications.
            if (update(values, "owner_id=? AND nickname=?",
                    new String[]{String.valueOf(ownerId), friend.getScreenName()}) == 0) {
                values.put("owner_id", ownerId);
                values.put("nickname", friend.getScreenName());
                insert(values);
            }
        }
    }
}
