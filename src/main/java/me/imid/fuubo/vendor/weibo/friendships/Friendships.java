/*
 * Builds requests for the Weibo friendships endpoints. Each call hands the builder and the
 * caller's handler to FuuboHttpClient.executeRequest and returns the Future it gives back. The two
 * listing calls are GETs whose values go into the URL query. The follow and unfollow calls are
 * POSTs whose values go in as form parameters. No state is shared between calls, so they can be
 * made in any order.
 */
package me.imid.fuubo.vendor.weibo.friendships;

import com.ning.http.client.AndroidAsyncHandler;
import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.FriendsRequestData;
import me.imid.fuubo.type.weibo.User;

public class Friendships {

    /**
     * Sends uid, access_token, count and cursor as query strings. Numbers are turned into decimal
     * text, so uid 42, count 50 and cursor 0 yield uid=42, count=50 and cursor=0. The values are
     * passed on without checks, so ranges and paging are left to the caller.
     */
    public static Future<FriendsRequestData> friends(final long uid,
                                                     final String token,
                                                     final int count,
                                                     final int cursor,
                                                     final FuuboBaseAsyncHandler<FriendsRequestData> handler) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/friendships/friends.json")
                .addQueryParameter("uid", String.valueOf(uid))
                .addQueryParameter("access_token", token)
                .addQueryParameter("count", String.valueOf(count))
                .addQueryParameter("cursor", String.valueOf(cursor));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Builds the same four query parameters as friends, but targets followers.json. A change to
     * the parameter set likely needs making in both methods.
     */
    public static Future<FriendsRequestData> followers(final long uid,
                                                       final String token,
                                                       final int count,
                                                       final int cursor,
                                                       final FuuboBaseAsyncHandler<FriendsRequestData> handler) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/friendships/followers.json")
                .addQueryParameter("uid", String.valueOf(uid))
                .addQueryParameter("access_token", token)
                .addQueryParameter("count", String.valueOf(count))
                .addQueryParameter("cursor", String.valueOf(cursor));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Uses addParameter on a POST, so the token and uid travel in the request body, not the URL.
     * Unlike the listing calls, it takes the library's AndroidAsyncHandler rather than
     * FuuboBaseAsyncHandler.
     */
    public static Future<User> create(final long uid,
                                      final String access_token,
                                      final AndroidAsyncHandler<User> handler) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("POST").setUrl("https://api.weibo.com/2/friendships/create.json")
                .addParameter("access_token", access_token)
                .addParameter("uid", String.valueOf(uid));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Matches create in every respect except the endpoint, destroy.json.
     */
    public static Future<User> destroy(final long uid,
                                      final String access_token,
                                      final AndroidAsyncHandler<User> handler) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("POST").setUrl("https://api.weibo.com/2/friendships/destroy.json")
                .addParameter("access_token", access_token)
                .addParameter("uid", String.valueOf(uid));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }
}
