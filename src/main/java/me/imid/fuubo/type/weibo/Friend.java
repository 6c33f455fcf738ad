/*
 * Friend wraps a User with the owning account's uid, the stored row id, a counter mAtTime and a
 * timestamp, and its getters and setters read and write straight into the wrapped User. fromCursor
 * turns a stored row into a Friend by parsing its json column with Gson, then keeps it in a
 * 100-entry LRU cache keyed by row _id. clearCache empties that cache and is needed when rows are
 * rewritten, or stale objects are returned.
 */
package me.imid.fuubo.type.weibo;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;

import java.io.Serializable;

import me.imid.fuubo.type.FuuboType;

public class Friend extends FuuboType implements Serializable{
    private static final long serialVersionUID = 1L;
    private static final Gson GSON = new Gson();

    /**
     * Cached instances are shared, so increaseAtTime or any setter on one also changes what later
     * fromCursor calls return for the same row.
     */
    private static final LruCache<Long,Friend> sFriendChache = new LruCache<Long,Friend>(100);
    private static final void addFriendToCache(Friend f){
        sFriendChache.put(f.mId, f);
    }

    public static final void clearCache() {
        sFriendChache.evictAll();
    }

    /**
     * Starts as an empty User so the name-only constructor can set screen_name; the other
     * constructor and setUser replace it.
     */
    private User mUser = new User();
    private long mId;
    private long mOwnerUid;
    private long mTimestamp;
    private int mAtTime;

    /**
     * mId stays 0 here; only fromCursor and setId assign it.
     */
    public Friend(long ownerUid, User user) {
        mOwnerUid = ownerUid;
        this.mUser = user;
    }

    public Friend(String name) {
        mUser.screen_name = name;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public static Friend fromCursor(Cursor cursor){
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        Friend f = sFriendChache.get(id);
        if(f == null) {
            int index = cursor.getColumnIndex("json");
            f = GSON.fromJson(cursor.getString(index), Friend.class);
            // mId must be set before caching, because addFriendToCache keys the entry on it.
            f.mId = id;
            addFriendToCache(f);
        }
        return f;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        // Two Friends are equal when their screen names match, and the other Friend's screen name
        // must be non-null since equals is called on it; with different names it falls back to
        // super.equals, which FuuboType does not override, so only the same instance is then
        // equal.
        if(!(o instanceof Friend)) {
            ret = false;
        }else {
            Friend f = (Friend) o;
            if(f.getScreenName().equals(mUser.screen_name)) {
                ret = true;
            }else {
                ret = super.equals(o);
            }
        }
        return ret;
    }

    public User getUser() {
        return this.mUser;
    }

    /**
     * @return the icon url
     */
    public String getIconUrl() {
        return mUser.avatar_large;
    }

    /**
     * @param mIconUrl the icon url to set
     */
    public void setIconUrl(String mIconUrl) {
        this.mUser.avatar_large = mIconUrl;
    }

    /**
     * @return the uid
     */
    public long getUid() {
        return mUser.id;
    }

    /**
     * @param mUid the mUid to set
     */
    public void setUid(int mUid) {
        // Takes an int and widens it into the user's long id.
        this.mUser.id = mUid;
    }

    /**
     * @return the mId
     */
    public long getId() {
        return mId;
    }

    /**
     * @param mId the mId to set
     */
    public void setId(int mId) {
        this.mId = mId;
    }

    /**
     * @return the mOwnerUid
     */
    public long getOwnerUid() {
        return mOwnerUid;
    }

    /**
     * @param mOwnerId the mOwnerUid to set
     */
    public void setOwnerUid(int mOwnerId) {
        this.mOwnerUid = mOwnerId;
    }

    /**
     * @return the mName
     */
    public String getScreenName() {
        return mUser.screen_name;
    }

    /**
     * @param mName the mName to set
     */
    public void setName(String mName) {
        this.mUser.screen_name = mName;
    }

    /**
     * @return the mVerifiedReason
     */
    public String getVerifiedReason() {
        return mUser.verified_reason;
    }

    /**
     * @param mVerifiedReason the mVerifiedReason to set
     */
    public void setVerifiedReason(String mVerifiedReason) {
        this.mUser.verified_reason = mVerifiedReason;
    }

    /**
     * @return the followMe
     */
    public boolean isFollowMe() {
        return mUser.follow_me;
    }

    /**
     * @param followMe the followMe to set
     */
    public void setFollowMe(boolean followMe) {
        this.mUser.follow_me = followMe;
    }

    public String getLocation() {
        return mUser.location;
    }

    public String getDescription() {
        return mUser.description;
    }

    public String getUrl() {
        return mUser.url;
    }

    public String getGender() {
        return mUser.gender;
    }

    public int getFollowersCount() {
        return mUser.followers_count;
    }

    public int getFriendsCount() {
        return mUser.friends_count;
    }

    public int getStatusesCount() {
        return mUser.statuses_count;
    }

    public int getFavouritesCount() {
        return mUser.favourites_count;
    }

    public boolean ismVerified() {
        return mUser.verified;
    }

    public Status getStatus() {
        return mUser.status;
    }

    public String getAvartarLarge(){
        return mUser.avatar_large;
    }

    public void increaseAtTime() {
        mAtTime++;
    }

    public int getAtTime() {
        return mAtTime;
    }

    public void setAtTime(int atTime) {
        this.mAtTime = atTime;
    }

    public void setTimestamp(long t) {
        mTimestamp = t;
    }

    public long getTimestamp(){
        return mTimestamp;
    }
}
