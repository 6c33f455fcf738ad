/*
 * Describes a user profile parsed leniently from JSON by Gson and builds two display values. The
 * first is an avatar RemoteImage whose URL depends on the AppData.c flag; the second is a display
 * name that appends the remark depending on AppData.d. The avatar image is cached on the instance
 * after its first request.
 */
package me.imid.fuubo.types;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.Serializable;
import java.io.StringReader;

import me.imid.fuubo.app.AppData;

import unnamed.RemoteImage;

public class User extends FuuboType implements Serializable {
    private static final long serialVersionUID = 1l;

    public static final String GENDER_MALE = "m";
    public static final String GENDER_FEMALE = "f";
    public static final String GENDER_NONE = "n";

    public long id;
    public String screen_name;
    public String location;
    public String description;
    public String profile_image_url;
    public String avatar_large;
    public String url;
    public String profile_url;
    public int followers_count;
    public int friends_count;
    public int statuses_count;
    public int favourites_count;
    public boolean follow_me;
    public boolean verified;
    public int verified_type;
    public String verified_reason;
    public boolean following;
    public Status status;
    public String gender;
    public String remark;
    public RemoteImage mAvatarImage;

    public static User fromJson(String json) {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new StringReader(json));
        // Lenient mode lets the reader accept JSON that strict parsing would reject, such as
        // unquoted names.
        reader.setLenient(true);
        return gson.fromJson(reader, User.class);
    }

    public RemoteImage getAvatarImage(int reqWidth, int reqHeight) {
        // avatar_large is used when AppData.c is true, otherwise profile_image_url.
        String url = (AppData.c) ? avatar_large: profile_image_url;
        // Cached on first call, so later sizes, flag changes or URL changes do not replace the
        // stored image.
        if (mAvatarImage == null) {
            mAvatarImage = new RemoteImage(url, reqWidth, reqHeight);
        }
        return mAvatarImage;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        // screen_name must be non-null, because the StringBuffer constructor throws on null.
        StringBuffer sb = new StringBuffer(this.screen_name);
        // Example: with AppData.d true, screen_name "alice" and remark "bob" give "alice(bob)"; an
        // empty or null remark leaves just "alice".
        if (AppData.d && !TextUtils.isEmpty(this.remark)) {
            sb.append("(").append(this.remark).append(")");
        }

        return sb.toString();
    }
}
