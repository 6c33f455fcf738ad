/*
 * Holds one user hit from a search; Gson maps the JSON keys screen_name and followers_count onto
 * the camel-case fields that the getters return.
 */
package me.imid.fuubo.type;

import com.google.gson.annotations.SerializedName;

/**
 * 用户搜索结果
 */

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

	public long getFollowersCount() {
		return followersCount;
	}
}
