/*
 * Collects Column definitions in order and turns them into one CREATE TABLE statement when create
 * is called on a database.
 */
package me.imid.common.utils.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A table definition built column by column. Every table starts with "_id INTEGER PRIMARY KEY".
 */
public class SQLiteTable {

    private final String mTableName;
    private final ArrayList<Column> mColumns = new ArrayList<Column>();

    public SQLiteTable(String tableName) {
        mTableName = tableName;
        // The id column is always added first, so it leads the column list in the generated SQL.
        mColumns.add(new Column("_id", Column.Constraint.PRIMARY_KEY, Column.DataType.INTEGER));
    }

    public SQLiteTable addColumn(String columnName, Column.DataType dataType) {
        return addColumn(columnName, null, dataType);
    }

    /**
     * Returns this so columns can be chained; a null constraint leaves the column without one.
     */
    public SQLiteTable addColumn(String columnName, Column.Constraint constraint, Column.DataType dataType) {
        mColumns.add(new Column(columnName, constraint, dataType));
        return this;
    }

    public void create(SQLiteDatabase db) {
        // IF NOT EXISTS makes create a no-op on an existing table, so columns added later are not
        // added to it.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName).append("(");
        for (int i = 0; i < mColumns.size(); i++) {
            // For a table "t" with one TEXT column "a" this builds "CREATE TABLE IF NOT EXISTS
            // t(_id INTEGER PRIMARY KEY, a TEXT)".
            sql.append(i == 0 ? "" : ", ").append(mColumns.get(i));
        }
        db.execSQL(sql.append(")").toString());
    }

    public String getTableName() {
        return mTableName;
    }
}
