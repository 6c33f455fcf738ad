/*
 * Stores each installed smiley package as one row, keyed by the package's own _id and holding its
 * json. insert replaces any row with that id by deleting it and then inserting, as two provider
 * calls, so loaders from getCursorLoader receive two change notifications.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import me.imid.common.data.AppData;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.emoji.SmileyPackage;
import me.imid.fuubo.utils.BaseColumns;

/**
 * The installed smiley packages, one row per package _id holding the package's json; the emoji
 * manager lists them.
 */
public class SmileyPackageDataHelper extends BaseDataHelper {

    public static final class SmileyPackageDBInfo implements BaseColumns {

        public static final SQLiteTable TABLE = new SQLiteTable("smiley_packages")
                .addColumn(JSON, Column.DataType.TEXT);

        private SmileyPackageDBInfo() {
        }
    }

    public SmileyPackageDataHelper() {
        super(AppData.getContext());
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.SMILEY_PACKAGES_CONTENT_URI;
    }

    /**
     * Replaces the row of the package's _id.
     */
    public void insert(SmileyPackage smileyPackage) {
        // Deleting first means the insert below, which sets _id explicitly, never meets an old row
        // with the same id; the two steps are not in one transaction.
        delete(getContentUri(), "_id=?", new String[]{String.valueOf(smileyPackage._id)});
        ContentValues values = new ContentValues();
        values.put("_id", smileyPackage._id);
        values.put(SmileyPackageDBInfo.JSON, smileyPackage.getJson());
        insert(values);
    }

    public CursorLoader getCursorLoader(Context context) {
        // Loads every column of every package, in the database's default order.
        return getCursorLoader(context, null, null, null, null);
    }
}
