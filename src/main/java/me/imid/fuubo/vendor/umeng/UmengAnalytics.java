/*
 * Sends named events to Umeng's MobclickAgent using the application Context from AppData, so any
 * class can record an event without holding an Activity. The constants below are the event ids
 * that callers pass in.
 */
package me.imid.fuubo.vendor.umeng;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.imid.fuubo.app.AppData;

/**
 * Counts user actions as Umeng custom events.
 */
public class UmengAnalytics {
    /**
     * The string values are what gets reported. Renaming a constant keeps its event, but changing
     * its value records a different event.
     */
    public static final String EVENTID_POST_WEIBO = "post_weibo";
    public static final String EVENTID_COMMENT_WEIBO = "comment_weibo";
    public static final String EVENTID_REPLY_WEIBO = "reply_weibo";
    public static final String EVENTID_REPOST_WEIBO = "repost_weibo";
    public static final String EVENTID_COMMENT_ORIGIN_WEIBO = "comment_origin_weibo";
    public static final String EVENTID_REPOST_ORIGIN_WEIBO = "repost_origin_weibo";
    public static final String EVENTID_VIEW_ORIGIN_WEIBO = "view_origin_weibo";
    public static final String EVENTID_VIEW_WEIBO_DETAIL = "view_weibo_detail";
    public static final String EVENTID_READ_WEIBO = "read_weibo";
    public static final String EVENTID_FAVORITE_WEIBO = "favorite_weibo";
    public static final String EVENTID_COPY_WEIBO_TEXT = "copy_weibo_text";
    public static final String EVENTID_SNAPSHOT_WEIBO = "snapshot_weibo";
    public static final String EVENTID_DECLARE_WEIBO = "declare_weibo";
    public static final String EVENTID_VIEW_IMAGE = "view_image";
    public static final String EVENTID_SEARCH_WEIBO = "search_weibo";
    public static final String EVENTID_SEARCH_USER = "search_user";
    public static final String EVENTID_PREF_KEY_ABOUT = "pref_key_about";
    public static final String EVENTID_PREF_KEY_CUSTOM_DECLARE = "pref_key_custom_declare";

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(AppData.getContext(), eventId);
    }

    /**
     * The event with attributes, e.g. {"count": "20"}.
     */
    public static void onEvent(String eventId, Map<String, String> values) {
        // Sends the same kind of event with attributes attached; each map key and value is sent as
        // a string.
        MobclickAgent.onEvent(AppData.getContext(), eventId, values);
    }
}
