package me.imid.fuubo.type;

import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;

import me.imid.fuubo.type.weibo.ApiKey;
import me.imid.fuubo.type.weibo.User;

/**
 * Stored rows hold this object as Gson JSON keyed by the field names (mUser, mToken, mApiKey,
 * mExpireTime). Renaming a field stops existing rows from filling it.
 */
public class FuuboUser extends FuuboType implements Serializable {
    /**
     * Changing this makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3508583993411985174L;
    private User mUser;
    private String mToken;
    private ApiKey mApiKey;
    private long mExpireTime;

    /**
     * Leaves mUser null, so getId, the name, avatar and count accessors throw until setUser is
     * called.
     */
    public FuuboUser(){

    }

    public FuuboUser(long uid, String accessToken) {
        mUser = new User();
        mUser.id = uid;
        mToken = accessToken;
    }

    /**
     * Two accounts are equal when their user ids match; token, key and expiry are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof FuuboUser) {
            return (this.getId() == ((FuuboUser)o).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        long id = getId();
        return (int) (id ^ (id >>> 32));
    }

    /**
     * The token always comes from the access_token column and replaces any token present in the
     * JSON.
     */
    public static FuuboUser fromCursor(Cursor cursor){
        int index = cursor.getColumnIndex("json");
        Gson gson = new Gson();
        FuuboUser user = gson.fromJson(cursor.getString(index), FuuboUser.class);
        user.mToken = cursor.getString(cursor.getColumnIndex("access_token"));
        return user;
    }

    public long getId() {
        return mUser.id;
    }

    /**
     * @param user the user to set
     */
    public void setUser(User user) {
        this.mUser = user;
    }

    /**
     * @return the user
     */
    public User getUser() {
        return mUser;
    }

    /**
     * @param apiKey the apiKey to set
     */
    public void setApiKey(ApiKey apiKey) {
        this.mApiKey = apiKey;
    }

    /**
     * @return the apiKey
     */
    public ApiKey getApiKey() {
        return mApiKey;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * @param token the mToken to set
     */
    public void setToken(String token) {
        this.mToken = token;
    }

    /**
     * @return the expireTime
     */
    public long getExpireTime() {
        return mExpireTime;
    }

    /**
     * @param expireTime the mExpireTime to set
     */
    public void setExpireTime(long expireTime) {
        this.mExpireTime = expireTime;
    }

    /**
     * @return the userName
     */
    public String getScreenName() {
        return mUser.screen_name;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.mUser.screen_name = userName;
    }

    /**
     * @return the large avatar url
     */
    public String getAvatarLarge() {
        return mUser.avatar_large;
    }

    /**
     * @param avatarLarge the large avatar url to set
     */
    public void setAvatarLarge(String avatarLarge) {
        this.mUser.avatar_large = avatarLarge;
    }

    public int getFollowersCount(){
        return mUser.followers_count;
    }

    /**
     * Returns the same User instance as getUser.
     */
    public User getContact() {
        return mUser;
    }

    public int getFriendsCount(){
        return mUser.friends_count;
    }

    public int getStatusesCount(){
        return mUser.statuses_count;
    }
}
