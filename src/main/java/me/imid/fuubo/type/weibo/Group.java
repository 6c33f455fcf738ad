/*
 * Group model read from rows by parsing the json column with Gson and copying the row _id into the
 * inherited _id. Equality and hashCode use only the group id, so groups with the same id but
 * different names or _id are equal.
 */
package me.imid.fuubo.type.weibo;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.imid.fuubo.type.FuuboType;

public class Group extends FuuboType {
    private static final Gson GSON = new Gson();
    public static final int DEFAULT_ID = -1;
    private long id;
    private String name;
    private String description;

    public static Group fromCursor(Cursor cursor){
        Group group = GSON.fromJson(
                cursor.getString(cursor.getColumnIndex("json")),Group.class);
        group._id = cursor.getLong(cursor.getColumnIndex("_id"));
        return group;
    }

    public static class GroupRequestData {
        public ArrayList<Group> lists;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Group) {
            return ((Group)o).id == this.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves; id 5 gives 5, id -1
        // gives 0.
        return (int) (id ^ (id >>> 32));
    }

    public Group(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

}
