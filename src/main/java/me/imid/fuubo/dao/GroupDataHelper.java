/*
 * Caches an account's groups in the "groups" table. bulkInsert stamps every group with its owner
 * id and hands the rows to the inherited bulkInsert. deleteAll removes one owner's rows straight
 * from the database. getCursorLoader reads one owner's rows through the groups content URI.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.type.weibo.Group;
import me.imid.fuubo.utils.BaseColumns;

public class GroupDataHelper extends BaseDataHelper {

    public static final class GroupDBInfo implements BaseColumns {

        private GroupDBInfo(){
        }

        public static final SQLiteTable TABLE = new SQLiteTable(
                "groups")
                .addColumn("group_id", Column.DataType.INTEGER).addColumn(
                    "owner_id", Column.DataType.INTEGER).addColumn("json", Column.DataType.TEXT);
    }

    public GroupDataHelper() {
        super(AppData.getContext());
    }

    /**
     * owner_id is not set here; bulkInsert adds it to each row.
     */
    private ContentValues getContentValues(Group group) {
        ContentValues values = new ContentValues();
        values.put("_id", group._id);
        values.put("group_id", group.getId());
        values.put("json", group.getJson());
        return values;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.GROUPS_CONTENT_URI;
    }

    public void bulkInsert(long ownerId, List<Group> groups) {
        ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();

        for (Group group : groups) {
            ContentValues values = getContentValues(group);
            // _id is removed so the stored rows do not carry the group's _id value.
            values.remove("_id");
            values.put("owner_id", ownerId);

            valueList.add(values);
        }

        // The array is sized to the list, so toArray fills it in place; an empty groups list
        // yields an empty array.
        ContentValues[] valueArray = new ContentValues[valueList.size()];

        bulkInsert(valueList.toArray(valueArray));
    }

    public int deleteAll(long ownerId) {
        // Deletes through the writable database directly, not through the content URI, while
        // holding DataProvider.DBLock, and returns the number of rows removed.
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete("groups",
                    "owner_id=?",
                    new String[]{String.valueOf(ownerId)});
        }
    }

    public CursorLoader getCursorLoader(Context context, long owner_uid){
        return new CursorLoader(context, getContentUri(), null, "owner_id=?",
                new String[]{String.valueOf(owner_uid)}, null);
    }
}
