package me.imid.common.utils.database;

/**
 * One column of a SQLiteTable: its name, an optional constraint and its SQLite type.
 */
public class Column {

    public static enum DataType {
        INTEGER, TEXT
    }

    public static enum Constraint {
        UNIQUE("UNIQUE"), PRIMARY_KEY("PRIMARY KEY");

        private final String mSql;

        Constraint(String sql) {
            mSql = sql;
        }

        @Override
        public String toString() {
            return mSql;
        }
    }

    private final String mColumnName;
    private final Constraint mConstraint;
    private final DataType mDataType;

    public Column(String columnName, Constraint constraint, DataType dataType) {
        mColumnName = columnName;
        mConstraint = constraint;
        mDataType = dataType;
    }

    /**
     * The column's part of a CREATE TABLE statement, e.g. "smiley_string TEXT UNIQUE".
     */
    @Override
    public String toString() {
        return mColumnName + " " + mDataType + (mConstraint == null ? "" : " " + mConstraint);
    }
}
