/*
 * Reports the current Weibo user's profile to the Zhuge analytics SDK, keyed by that user's string
 * id.
 */
package me.imid.fuubo.vendor.zhuge;

import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.User;

public class ZhugeAnalytics {

    /**
     * Copies ten profile fields into a map and passes it to ZhugeSDK, with idstr as the identity
     * and the context from AppData. The numeric id from getId() goes in as the uid property.
     * fuuboUser and its user must be non-null, or the first field access throws.
     */
    public static void identify(final FuuboUser fuuboUser) {
        final User user = fuuboUser.getUser();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("uid", user.getId());
        properties.put("name", user.getName());
        properties.put("location", user.location);
        properties.put("description", user.description);
        properties.put("avatar", user.profile_image_url);
        properties.put("profile_url", user.profile_url);
        properties.put("gender", user.gender);
        properties.put("followers_count", user.followers_count);
        properties.put("friends_count", user.friends_count);
        properties.put("verified", user.verified);
        ZhugeSDK.getInstance().identify(AppData.getContext(), user.idstr, properties);
    }
}
