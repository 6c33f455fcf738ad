/*
 * FuuboUser holds an account: its User profile, access token, API key and expiry time. fromCursor
 * rebuilds one from a row whose json column holds the serialised object and whose access_token
 * column holds the token, which replaces any token in the JSON. Identity, equality and most
 * getters go through mUser, which the no-argument constructor leaves null, so a User must be
 * supplied before they are used.
 */
package me.imid.fuubo.types;

import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;

public class FuuboUser extends FuuboType implements Serializable {

    private static final long serialVersionUID = 3508583993411985174L;

    private ApiKey mApiKey;

    private long mExpireTime;

    private User mUser;

    private String mToken;

    public FuuboUser() {
        super();
    }

    /**
     * Creates a User carrying only the uid; other profile fields stay at their defaults until
     * setUser or the setters fill them.
     */
    public FuuboUser(long uid, String accessToken) {
        mUser = new User();
        mUser.id = uid;
        this.mToken = accessToken;
    }


    public static FuuboUser fromCursor(Cursor c) {

        int colIndex = c.getColumnIndex("json");

        String json = c.getString(colIndex);
        FuuboUser user = new Gson().fromJson(json, FuuboUser.class);

        user.mToken = c.getString(c.getColumnIndex("access_token"));

        return user;
    }

    @Override
    public boolean equals(Object o) {
        // Two accounts are equal when their user ids match, whatever their tokens or keys.
        return o instanceof FuuboUser ? this.getId() == ((FuuboUser) o).getId() : false;
    }


    public ApiKey getApiKey() {
        return mApiKey;
    }

    public String getAvatarLarge() {
        return mUser.avatar_large;
    }

    public User getContact() {
        return mUser;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    public int getFollowersCount() {
        return mUser.followers_count;
    }

    public long getId() {
        return mUser.id;
    }

    public String getScreenName() {
        return mUser.screen_name;
    }

    public String getToken() {
        return mToken;
    }

    public User getUser() {
        return mUser;
    }

    public void setApiKey(ApiKey apiKey) {
        this.mApiKey = apiKey;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.mUser.avatar_large = avatarLarge;
    }

    public void setExpireTime(long expireLong) {
        mExpireTime = expireLong;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public void setUserName(String userName) {
        this.mUser.screen_name = userName;
    }

}
