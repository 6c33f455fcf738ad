/*
 * Stores account rows in the "users" table, keyed by _id, with the screen name, access token and
 * JSON of each account. getContentValues builds the row for both save and update. query,
 * getFuuboUsers and getFirstUserIfExist read rows back through FuuboUser.fromCursor and close each
 * cursor before returning. getFuuboUsers compares each row against CurrentUser, so it lists only
 * the other accounts.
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
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.utils.BaseColumns;

public class FuuboUserDataHelper extends BaseDataHelper {


    public static final class UserInfo implements BaseColumns {


        private UserInfo() {
        }

        public static final SQLiteTable TABLE = new SQLiteTable(
                "users")
                .addColumn("screen_name", Column.DataType.TEXT)
                .addColumn("access_token", Column.DataType.TEXT)
                .addColumn("json", Column.DataType.TEXT);
    }

    public FuuboUserDataHelper() {
        super(AppData.getContext());
    }

    /**
     * Puts the user's own id in _id, so save stores the row under that id and update can find it
     * by that id.
     */
    private ContentValues getContentValues(FuuboUser user) {
        ContentValues values = new ContentValues();
        values.put("_id", user.getId());
        values.put("json", user.getJson());
        values.put("screen_name", user.getScreenName());
        values.put("access_token", user.getToken());
        return values;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.USERS_CONTENT_URI;
    }

    /**
     * Returns the row whose _id equals uid, or null when none matches.
     */
    public FuuboUser query(long uid) {
        FuuboUser result = null;
        Cursor cur = query(null, "_id=" + uid, null, null);
        if (cur.moveToFirst()) {
            result = FuuboUser.fromCursor(cur);
        }
        cur.close();
        return result;
    }

    public Uri save(FuuboUser user) {
        ContentValues values = getContentValues(user);
        return insert(values);
    }

    public int update(FuuboUser user) {
        ContentValues values = getContentValues(user);
        // _id is taken out because it is the match key in the where clause and must not be
        // rewritten.
        values.remove("_id");
        return update(values, "_id=?", new String[]{String.valueOf(user.getId())});
    }

    public int delete(FuuboUser user) {
        return delete(getContentUri(), "_id=?", new String[]{String.valueOf(user.getId())});
    }

    private Cursor getUsers() {
        return getList(null, null, null, null);
    }

    public List<FuuboUser> getFuuboUsers() {
        List<FuuboUser> users = new ArrayList<FuuboUser>();
        Cursor cur = getUsers();
        while (cur.moveToNext()) {
            FuuboUser user = FuuboUser.fromCursor(cur);

            // Users equal to CurrentUser.getCurrentFuuboUser() are skipped, so with three stored
            // users of which one is current, the list holds two.
            if (!user.equals(CurrentUser.getCurrentFuuboUser())) {
                users.add(user);
            }
        }
        cur.close();
        return users;
    }

    /**
     * Returns the first row of the unfiltered users query, or null when the table is empty; the
     * cursor is closed on both paths.
     */
    public FuuboUser getFirstUserIfExist() {
        FuuboUser currentUser = null;
        Cursor cur;
        cur = getUsers();
        if (!cur.moveToFirst()) {
            cur.close();
        } else {
            currentUser = FuuboUser.fromCursor(cur);
            cur.close();
        }
        return currentUser;
    }
}
