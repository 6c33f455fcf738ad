/*
 * Caches each account's favourites as json rows, with the status id and the time favourited.
 * bulkInsert deletes any stored row for the same owner and status, then inserts the whole list in
 * one provider transaction, so a favourite is stored again with its latest json and time rather
 * than twice. getList sorts by favorited_time.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.utils.BaseColumns;

/**
 * Stores each owner's favourites; a row is identified by owner_id and status_id.
 */
public class FavoriteDataHelper extends BaseDataHelper {

    public static final class FavoriteDBInfo implements BaseColumns {

        private FavoriteDBInfo() {
        }

        public static final SQLiteTable TABLE = new SQLiteTable(
                "favorites")
                .addColumn("status_id", Column.DataType.INTEGER)
                .addColumn("owner_id", Column.DataType.INTEGER)
                .addColumn("favorited_time", Column.DataType.INTEGER)
                .addColumn("json", Column.DataType.TEXT);
    }

    public FavoriteDataHelper() {
        super(AppData.getContext());
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.FAVORITES_CONTENT_URI;
    }

    /**
     * Latest favourited first, as the list pages in older ones below.
     */
    public Cursor getList(long owner_id) {
        return query(null, "owner_id=?", new String[]{String.valueOf(owner_id)},
                "favorited_time DESC");
    }

    public int bulkInsert(long owner_id, List<Favorite> favorites) {
        ContentValues[] valueArray = new ContentValues[favorites.size()];
        // The deletes and inserts below give stored favourites new row _ids, so the cache is
        // emptied before them.
        Favorite.clearCache();
        for (int i = 0; i < valueArray.length; i++) {
            Favorite favorite = favorites.get(i);
            // Each delete is a separate provider call with its own notification, outside the
            // transaction of the final bulkInsert.
            delete(owner_id, favorite.getStatus().id);
            ContentValues values = new ContentValues();
            values.put("status_id", favorite.getStatus().id);
            values.put("owner_id", owner_id);
            // Stored in milliseconds so the DESC order in getList follows the time each status was
            // favourited.
            values.put("favorited_time", favorite.getFavoritedTimeInMillis());
            values.put("json", favorite.getJson());
            valueArray[i] = values;
        }
        // Returns the number of rows the provider actually stored.
        return bulkInsert(valueArray);
    }

    /**
     * Also empties Favorite's cache, which is keyed by row _id: new rows may reuse the ids.
     */
    public int deleteAll(long owner_id) {
        Favorite.clearCache();
        return delete(getContentUri(), "owner_id=?", new String[]{String.valueOf(owner_id)});
    }

    public int delete(long owner_id, long statusId) {
        return delete(getContentUri(), "owner_id=? AND status_id=?",
                new String[]{String.valueOf(owner_id), String.valueOf(statusId)});
    }
}
