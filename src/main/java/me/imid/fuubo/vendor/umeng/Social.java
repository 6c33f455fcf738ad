/*
 * Reports one share action by a user as a GET request to a fixed logging endpoint. The query
 * carries the device identifier, the user id, the current time in milliseconds and the kind of
 * share.
 */
package me.imid.fuubo.vendor.umeng;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ning.http.client.FluentStringsMap;
import com.ning.http.client.RequestBuilder;

import java.io.IOException;

import me.imid.common.data.AppData;
import me.imid.fuubo.http.FuuboHttpClient;

public class Social {

    private static final String URL_SHARE = "http://log.umsns.com/share/api/YOUR_UMENG_APP_KEY/";

    public enum ShareType {
        Comment, Reply, Repost, Post
    }

    /**
     * An IOException from the request is printed and swallowed, so callers get no sign that the
     * report failed.
     */
    public static void share(long uid, ShareType shareType) {
        FluentStringsMap params = new FluentStringsMap();
        TelephonyManager tm = (TelephonyManager) AppData.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        params.add("deviceid", tm.getDeviceId());
        params.add("idtype", "imei");
        params.add("platform", "sina");
        params.add("usid", String.valueOf(uid));
        params.add("date", String.valueOf(System.currentTimeMillis()));
        // The enum constant's name is sent as the topic; for example, ShareType.Repost sends
        // "Repost".
        params.add("topic", shareType.name());

        RequestBuilder request = new RequestBuilder("GET").setUrl(URL_SHARE).setQueryParameters(params);
        try {
            FuuboHttpClient.executeRequest(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
