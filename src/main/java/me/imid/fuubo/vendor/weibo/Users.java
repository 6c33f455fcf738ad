/*
 * Fetches one Weibo user's profile from users/show.json with a GET, either by numeric uid or by
 * screen name. Each overload adds the token as a query parameter and passes the request and
 * handler to FuuboHttpClient.executeRequest, returning its Future.
 */
package me.imid.fuubo.vendor.weibo;

import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.User;

public class Users {

    /**
     * The uid is formatted with String.valueOf, so 12345L is sent as uid=12345.
     */
    public static Future<User> show(long uid, String token, FuuboBaseAsyncHandler<User> handler)
            throws IOException {
        final String url = "https://api.weibo.com/2/users/show.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url)
                .addQueryParameter("uid", String.valueOf(uid))
                .addQueryParameter("access_token", token);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Same request as the uid overload, keyed by screen_name instead; the name is passed as given.
     */
    public static Future<User> show(String screen_name, String token, FuuboBaseAsyncHandler<User> handler)
            throws IOException {
        final String url = "https://api.weibo.com/2/users/show.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url)
                .addQueryParameter("screen_name", screen_name)
                .addQueryParameter("access_token", token);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

}
