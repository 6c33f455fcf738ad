/*
 * One user hit from a search response. SerializedName maps the snake_case JSON keys to camelCase
 * fields, while uid matches its key directly.
 */
package me.imid.fuubo.type.weibo;

import com.google.gson.annotations.SerializedName;

import me.imid.fuubo.type.FuuboType;

public class UsersSearchResult extends FuuboType {
    public long uid;
    @SerializedName("screen_name")
    public String screenName;
    @SerializedName("followers_count")
    public long followersCount;

    public long getUid() {
        return uid;
    }

    public String getScreenName() {
        return screenName;
    }

    public long getFollowersCount(){
        return followersCount;
    }
}
