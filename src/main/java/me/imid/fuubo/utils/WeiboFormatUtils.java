/*
 * Turns post text into a SpannableString with clickable links and smiley images, and strips HTML
 * from a source string. MyLinkify builds links for URLs, @mentions and #topics# from the regex
 * patterns here, using the custom-scheme prefixes so taps can be routed inside the app. Smileys
 * are applied last, on top of the linked text.
 */
package me.imid.fuubo.utils;

import android.text.Html;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.emoji.SmileyManager;

public class WeiboFormatUtils {

    public static final String PARAMS_SCREEN_NAME = "screen_name";

    public static final String HOST_USERINFO = "userinfo";

    public static final String SCHEME = "me.imid.fuubo";

    public static final String PARAMS_TOPIC = "topic";

    public static final String HOST_TOPIC = "topic";

    public static final String PARAMS_URL = "url";

    public static final String HOST_URL = "url";

    public static final Pattern MENTION_PATTERN = Pattern
            .compile("@([a-zA-Z0-9_\\-\\u4e00-\\u9fa5]+)");

    public static final Pattern TOPIC_PATTERN = Pattern
            .compile("#([\\p{Print}\\p{InCJKUnifiedIdeographs}&&[^#]]+)#");

    public static final Pattern URL_PATTERN = Pattern
            .compile("http(s)?://([[a-z0-9A-Z]-]+\\.)+[[a-z0-9A-Z]-]+(/[[a-z0-9A-Z]-/?%&=]*\\s?)?");

    public static final String SCHEME_USERINFO = SCHEME + "://" + HOST_USERINFO + "?"
            + PARAMS_SCREEN_NAME + "=";

    public static final String SCHEME_TOPIC = SCHEME + "://" + HOST_TOPIC + "?" + PARAMS_TOPIC
            + "=";

    public static final String SCHEME_URL = SCHEME + "://" + HOST_URL + "?" + PARAMS_URL + "=";

    /**
     * Computed once at class load from 15 by CommonUtils and used as the smiley size.
     */
    private static final int sTextSize = CommonUtils.convertDimenToPix(15f);

    public static String formatSource(String source) {
        return source == null ? "" : Html.fromHtml(source).toString();
    }

    public static SpannableString getJustHighLightLinks(String txt) {

        if (txt.startsWith("[") && txt.endsWith("]")) {
            txt = txt + " ";
        }

        SpannableString value = SpannableString.valueOf(txt);

        // Returns capture group 1, so for @abc or #tea# the text handed to MyLinkify is abc or
        // tea, without the marker characters.
        MyLinkify.TransformFilter transformFilter = new MyLinkify.TransformFilter() {

            @Override
            public final String transformUrl(final Matcher match, final String url) {
                return match.group(1);
            }
        };

        // The preference defaults to true when unset, and then URL_PATTERN matches get the
        // SCHEME_URL prefix; otherwise MyPatterns.WEB_URL matches are linked with no prefix.
        if (PreferenceUtils.getPrefBoolean(AppData.getString(R.string.pref_key_web_browser), true)){
            MyLinkify.addLinks(value, URL_PATTERN, SCHEME_URL, null, null, true);
        } else {
            MyLinkify.addLinks(value, MyPatterns.WEB_URL, null, null, null, true);
        }
        MyLinkify.addLinks(value, MENTION_PATTERN, SCHEME_USERINFO, null,
                transformFilter);
        MyLinkify.addLinks(value, TOPIC_PATTERN, SCHEME_TOPIC, null, transformFilter);

        return SpannableString.valueOf(SmileyManager.getSmileySpannable(value, sTextSize));
    }

}
