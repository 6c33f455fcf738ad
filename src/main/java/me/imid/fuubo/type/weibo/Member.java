/*
 * Fixed record built from resource ids: name, job and organization strings are resolved through
 * AppData once in the constructor, while the icon stays a resource id, so later resource changes
 * do not update an existing Member.
 */
package me.imid.fuubo.type.weibo;

import me.imid.common.data.AppData;

public class Member {
    private long mUid;
    private int mIconRes;
    private String mName;
    private String mJob;
    private String mOrg;

    public Member(long uid, int iconRes, int nameRes, int jobRes, int orgRes) {
        mUid = uid;
        mIconRes = iconRes;
        mName = AppData.getString(nameRes);
        mJob = AppData.getString(jobRes);
        mOrg = AppData.getString(orgRes);
    }

    public long getUid() {
        return mUid;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getJob() {
        return mJob;
    }

    public String getName() {
        return mName;
    }

    public String getOrg() {
        return mOrg;
    }
}
