/*
 * Holds one user hit from a user search and turns it into a User, mapping the search field names
 * onto profile fields.
 */
package me.imid.fuubo.types;

import android.text.TextUtils;

import unnamed.WeiboText;

public class UserSearchResult$UserItem {
        public long uid;

        public String nick;
        public String gender;
        public String avantar;
        public String location;
        public String description;
        public int fans;
        public int relation;
        public String vipReason;
        public boolean forceFollowing = false;
        public int friends_count;

        /**
         * Builds a new User on each call. relation is not read, and following comes only from
         * forceFollowing, which defaults to false.
         */
        public User toUser() {
            User user = new User();

            user.id = uid;
            user.screen_name = WeiboText.toPlainText(nick);
            user.location = location;
            user.description = description;
            // avantar must be non-null. Both avatar URLs come from the same address by swapping
            // the /30/ path segment, so .../30/x.jpg gives .../50/x.jpg and .../180/x.jpg; an
            // address without /30/ is copied unchanged.
            user.profile_image_url = avantar.replace("/30/", "/50/");
            user.avatar_large = avantar.replace("/30/", "/180/");
            user.gender = gender;
            user.followers_count = fans;
            user.friends_count = friends_count;
            // Always 0 here, whatever the search data holds.
            user.verified_type = 0;
            user.verified_reason = vipReason;

            // a verification reason marks the user as verified
            if (!TextUtils.isEmpty(user.verified_reason)) {
                user.verified=true;
            }

            //TODO relation? follow_ed?
            user.following = forceFollowing;
            return user;
        }
    }
