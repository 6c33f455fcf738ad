/*
 * Data holder with uid, nickname and remark; fromcursor fills only nickname from the cursor,
 * leaving uid at 0 and remark null.
 */
package me.imid.fuubo.type.weibo;

import android.database.Cursor;

import me.imid.fuubo.type.FuuboType;

public class AtUserRequestData extends FuuboType{
    public long uid;
    public String nickname;
    public String remark;

    public static AtUserRequestData fromcursor(Cursor cursor){
        AtUserRequestData data = new AtUserRequestData();
        data.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        return data;
    }

}
