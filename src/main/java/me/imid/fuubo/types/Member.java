/*
 * Member resolves three string resource ids to text at construction, alongside a uid and an icon
 * resource id; afterwards it only returns the stored values.
 */
package me.imid.fuubo.types;

import unnamed.AppContext;

public class Member {

    private long mUid;
    private int mIconRes;
    private String mName, mJob, mOrg;


    /**
     * name, job and org are resource ids, not text.
     */
    public Member(long uid, int iconRes, int name, int job, int org) {
        mUid = uid;
        mIconRes = iconRes;
        mName = AppContext.getString(name);
        mJob = AppContext.getString(job);
        mOrg = AppContext.getString(org);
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

    public long getUid() {
        return mUid;
    }
}
