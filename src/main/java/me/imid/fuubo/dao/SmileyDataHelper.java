/*
 * Stores emoji smileys in the "smileys" table with a file name, a unique smiley string and a use
 * count. bulkInsert adds rows through the inherited bulkInsert, and update rewrites one row by
 * _id. getSmileyList returns all rows, most used first.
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
import me.imid.fuubo.emoji.Smiley;
import me.imid.fuubo.utils.BaseColumns;

public class SmileyDataHelper extends BaseDataHelper {

    public static final class SmileyDBInfo implements BaseColumns {

        public static final SQLiteTable TABLE = new SQLiteTable(
                "smileys").addColumn("file_name", Column.DataType.TEXT)
                .addColumn("smiley_string", Column.Constraint.UNIQUE, Column.DataType.TEXT)
                .addColumn("used_count", Column.DataType.INTEGER);

        private SmileyDBInfo() {
        }
    }

    public SmileyDataHelper() {
        super(AppData.getContext());
    }

    private ContentValues getContentValues(Smiley smiley) {
        ContentValues values = new ContentValues();
        values.put("file_name", smiley.getFileName());
        values.put("smiley_string", smiley.getSmileyString());
        values.put("used_count", smiley.getUsedCount());
        return values;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.SMILEYS_CONTENT_URI;
    }

    /**
     * Writes all three columns, matched by the smiley's _id, and returns the number of rows
     * changed.
     */
    public int update(Smiley smiley) {
        return update(getContentValues(smiley), "_id=?", new String[]{String.valueOf(smiley._id)});
    }

    public ArrayList<Smiley> getSmileyList() {
        ArrayList<Smiley> smileys = new ArrayList<Smiley>();
        Cursor cursor = getList(null, null, null, "used_count DESC");
        // moveToFirst guards the do-while, so an empty table returns an empty list instead of
        // reading a row that does not exist.
        if (cursor.moveToFirst()) {
            do {
                smileys.add(Smiley.fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return smileys;
    }

    public int bulkInsert(List<Smiley> smileys) {
        // Builds one ContentValues per smiley in list order; an empty list sends an empty array.
        ContentValues[] values = new ContentValues[smileys.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getContentValues(smileys.get(i));
        }
        return bulkInsert(values);
    }
}
