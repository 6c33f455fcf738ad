/*
 * Friend wraps a User together with the uid of the owning account, a row id, a timestamp and a
 * counter bumped by increaseAtTime. Most getters and setters read or write straight through to the
 * wrapped User, so replacing it with setUser changes what all of them see. fromCursor parses rows
 * from a json column and keeps up to 100 of them in an LRU keyed by the row's _id, which is also
 * stored as mId and used by addFriendToCache as the key.
 */
package me.imid.fuubo.types;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;

import java.io.Serializable;

import me.imid.fuubo.app.AppData;

public class Friend extends FuuboType implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Gson GSON = new Gson();

    private static final LruCache<Long, Friend> sFriendChache = new LruCache<>(100);

    private int mAtTime;

    private long mId, mOwnerUid;

    private long mTimestamp;

    /**
     * Initialised here so the name-only constructor has a User to write into; the two-argument
     * constructor replaces it with the one passed in.
     */
    private User mUser = new User();;

    public Friend(long askerId, User user) {
        this.mOwnerUid = askerId;
        this.mUser = user;
    }

    public Friend(String name) {
        this.mUser.screen_name = name;
    }

    private final static void addFriendToCache(Friend friend) {
        sFriendChache.put(friend.mId, friend);
    }

    public final static void clearCache() {
        sFriendChache.evictAll();
    }

    /**
     * mId is set from the _id column before caching, overriding whatever the JSON held; a cache
     * hit skips reading the json column.
     */
    public static Friend fromCursor(Cursor c) {
        int colIndex = c.getColumnIndex("_id");
        long id = c.getLong(colIndex);
        Friend f = sFriendChache.get(id);
        if (f == null) {
            colIndex = c.getColumnIndex("json");
            f = GSON.fromJson(c.getString(colIndex), Friend.class);
            f.mId = id;
            addFriendToCache(f);
        }
        return f;
    }

    @Override
    public boolean equals(Object o) {
        // Friends with equal screen names are equal; otherwise it falls back to super.equals. The
        // other Friend's screen name must be non-null, since equals is called on it.
        return o instanceof Friend ? ((Friend) o).getScreenName().equals(mUser.screen_name) ? true : super.equals(o)
                : false;
    }

    public int getAtTime() {
        return mAtTime;
    }

    public String getAvartarLarge() {
        return mUser.avatar_large;
    }

    public String getDescription() {
        return mUser.description;
    }

    public int getFavouritesCount() {
        return mUser.favourites_count;
    }

    public int getFollowersCount() {
        return mUser.followers_count;
    }

    public int getFriendsCount() {
        return mUser.friends_count;
    }

    public String getGender() {
        return mUser.gender;
    }

    /**
     * AppData.useLargeAvatar picks avatar_large over profile_image_url at each call.
     */
    public String getIconUrl() {
        return !AppData.useLargeAvatar ? mUser.profile_image_url : mUser.avatar_large;
    }

    public long getId() {
        return mId;
    }

    public String getLocation() {
        return mUser.location;
    }

    public long getOwnerUid() {
        return mOwnerUid;
    }

    public String getScreenName() {
        return mUser.screen_name;
    }

    public Status getStatus() {
        return mUser.status;
    }

    public int getStatusesCount() {
        return mUser.statuses_count;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getUid() {
        return mUser.id;
    }

    public String getUrl() {
        return mUser.url;
    }

    public User getUser() {
        return mUser;
    }

    public String getVerifiedReason() {
        return mUser.verified_reason;
    }

    public void increaseAtTime() {
        this.mAtTime++;
    }

    public boolean isFollowMe() {
        return mUser.follow_me;
    }

    public boolean ismVerified() {
        return mUser.verified;
    }

    public void setAtTime(int atTime) {
        mAtTime = atTime;
    }

    public void setFollowMe(boolean followMe) {
        mUser.follow_me = followMe;
    }

    /**
     * Writes avatar_large, which getIconUrl returns only while useLargeAvatar is set.
     */
    public void setIconUrl(String iconUrl) {
        mUser.avatar_large = iconUrl;
    }

    /**
     * Takes an int and widens it to the long field, so ids beyond int range cannot be set through
     * this method; setOwnerUid and setUid behave the same.
     */
    public void setId(int id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mUser.screen_name = name;
    }

    public void setOwnerUid(int uid) {
        this.mOwnerUid = uid;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public void setUid(int uid) {
        this.mUser.id = uid;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public void setVerifiedReason(String verifiedReason) {
        this.mUser.verified_reason = verifiedReason;
    }
}
