/*
 * Models a Weibo user profile parsed from JSON; processUser then trims a trailing "-Weibo" marker
 * from two free-text fields. getName builds the display name, adding the remark when the app
 * setting asks for it. Two static registries, one keyed by uid and one by screen name, hold weak
 * references to subscribers, and publishUserInfo delivers an updated user to both groups. Every
 * register and publish call first runs CommonUtils.checkMain, and the maps themselves are plain,
 * unsynchronized collections.
 */
package me.imid.fuubo.type.weibo;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.FuuboType;

public class User extends FuuboType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String GENDER_MALE = "m";

    public static final String GENDER_FEMALE = "f";

    public static final String GENDER_NONE = "n";

    public long id;

    public String idstr;

    public String screen_name;

    public String remark;

    public String location;

    public String description;

    public String url;

    public String profile_image_url;

    public String profile_url;

    public String gender;

    public int followers_count;

    public int friends_count;

    public int statuses_count;

    public int favourites_count;

    public boolean following;

    public boolean follow_me;

    public String avatar_large;

    public boolean verified;

    public String verified_reason;

    public int verified_type;

    public Status status;

    /**
     * Entries are weak, so a subscriber may be collected without unsubscribing; dead references
     * are removed only when publishUserInfo walks the list.
     */
    private static final LongSparseArray<List<WeakReference<Subscriber<User>>>>
            sUidSubscribers = new LongSparseArray<>();
    private static final Map<String, List<WeakReference<Subscriber<User>>>>
            sScreenNameSubscribers = new HashMap<>();

    public long getId() {
        return id;
    }

    public String getAvatarImageUrl() {
        return avatar_large;
    }

    public static User fromJson(String json) {
        User result = JSON.parseObject(json, User.class);
        // The JSON must parse to a non-null user, since processUser reads its fields right away.
        processUser(result);
        return result;
    }

    public static void processUser(User user) {
        // Each field is trimmed only when it is non-empty and ends in the suffix, e.g.
        // "Photographer-Weibo" becomes "Photographer". Only one trailing copy is removed.
        if (!TextUtils.isEmpty(user.description)) {
            String preDescription = user.description;
            if (preDescription.endsWith("-Weibo")) {
                user.description = preDescription.substring(0,
                        preDescription.length() - "-Weibo".length());
            }
        }
        if (!TextUtils.isEmpty(user.verified_reason)) {
            String preVerifiedReason = user.verified_reason;
            if (preVerifiedReason.endsWith("-Weibo")) {
                user.verified_reason = preVerifiedReason.substring(0,
                        preVerifiedReason.length() - "-Weibo".length());
            }
        }
    }

    public String getName() {
        // screen_name must be non-null for the builder. With the remark setting on, screen name
        // "abc" and remark "x" give "abc(x)"; otherwise the result is just "abc".
        final StringBuilder name = new StringBuilder(screen_name);
        if (AppData.sDisplayRemark && !TextUtils.isEmpty(remark)) {
            name.append("(");
            name.append(remark);
            name.append(")");
        }
        return name.toString();
    }

    public static void subscribeUserInfo(long uId, Subscriber<User> subscriber) {
        // Uids of zero or below and null subscribers are ignored.
        if (uId <= 0 || subscriber == null) {
            return;
        }
        CommonUtils.checkMain();
        List<WeakReference<Subscriber<User>>>
                subscribers = sUidSubscribers.get(uId);
        if (subscribers != null) {
            subscribers.add(new WeakReference<>(subscriber));
        } else {
            List<WeakReference<Subscriber<User>>> newSubscribers
                    = new LinkedList<>();
            newSubscribers.add(new WeakReference<>(subscriber));
            sUidSubscribers.put(uId, newSubscribers);
        }
    }

    public static void subscribeUserInfo(String screenName, Subscriber<User> subscriber) {
        // Lookups use exact string equality, so a subscriber only hears about users whose
        // screen_name matches exactly.
        if (TextUtils.isEmpty(screenName) || subscriber == null) {
            return;
        }
        CommonUtils.checkMain();
        List<WeakReference<Subscriber<User>>> subscribers =
                sScreenNameSubscribers.get(screenName);
        if (subscribers != null) {
            subscribers.add(new WeakReference<>(subscriber));
        } else {
            List<WeakReference<Subscriber<User>>> newSubscribers =
                    new LinkedList<>();
            newSubscribers.add(new WeakReference<>(subscriber));
            sScreenNameSubscribers.put(screenName, newSubscribers);
        }
    }

    public static void publishUserInfo(User user) {
        if (user == null) {
            return;
        }
        CommonUtils.checkMain();
        // A subscriber registered under both the uid and the screen name receives onEvent twice
        // for one user.
        List<WeakReference<Subscriber<User>>>
                uidSubscriberList = sUidSubscribers.get(user.id);
        if (uidSubscriberList != null && !uidSubscriberList.isEmpty()) {
            Iterator<WeakReference<Subscriber<User>>> it
                    = uidSubscriberList.iterator();
            while (it.hasNext()) {
                WeakReference<Subscriber<User>> ref = it.next();
                if (ref.get() != null) {
                    ref.get().onEvent(user);
                } else {
                    it.remove();
                }
            }
        }
        List<WeakReference<Subscriber<User>>>
                screenNameSubscriberList = sScreenNameSubscribers.get(user.screen_name);
        if (screenNameSubscriberList != null && !screenNameSubscriberList.isEmpty()) {
            Iterator<WeakReference<Subscriber<User>>> it
                    = screenNameSubscriberList.iterator();
            while (it.hasNext()) {
                WeakReference<Subscriber<User>> ref = it.next();
                if (ref.get() != null) {
                    ref.get().onEvent(user);
                } else {
                    it.remove();
                }
            }
        }
    }

}
