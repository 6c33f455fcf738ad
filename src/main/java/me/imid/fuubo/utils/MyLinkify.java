package me.imid.fuubo.utils;

import android.net.Uri;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Linkify for weibo text: each match of a pattern becomes a URLSpan whose URL is the scheme
 * followed by the (transformed) match, encoded as a query value, e.g.
 * "me.imid.fuubo://topic?topic=" + topic. A match that overlaps a link added earlier is left alone.
 */
public class MyLinkify {

    public interface TransformFilter {
        String transformUrl(Matcher match, String url);
    }

    public static boolean addLinks(Spannable text, Pattern pattern, String scheme,
                                   Linkify.MatchFilter matchFilter, TransformFilter transformFilter) {
        return addLinks(text, pattern, scheme, matchFilter, transformFilter, false);
    }

    /**
     * With webUrl set, the matched address is trimmed, and one without http:// or https:// gets
     * http:// first, so "www.example.com" opens as a web page.
     */
    public static boolean addLinks(Spannable text, Pattern pattern, String scheme,
                                   Linkify.MatchFilter matchFilter, TransformFilter transformFilter,
                                   boolean webUrl) {
        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if ((matchFilter != null && !matchFilter.acceptMatch(text, start, end))
                    || text.getSpans(start, end, URLSpan.class).length > 0) {
                continue;
            }
            String url = m.group(0);
            if (transformFilter != null) {
                url = transformFilter.transformUrl(m, url);
            }
            if (webUrl) {
                url = url.trim();
                if (!url.regionMatches(true, 0, "http://", 0, 7) && !url.regionMatches(true, 0, "https://", 0, 8)) {
                    url = "http://" + url;
                }
            }
            LinkSpec spec = new LinkSpec();
            spec.url = scheme == null ? url : scheme + Uri.encode(url);
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
        for (LinkSpec link : links) {
            text.setSpan(new URLSpan(link.url), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return !links.isEmpty();
    }
}
