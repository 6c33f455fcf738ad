/*
 * Wraps two GET calls on Weibo friendship groups, each sent through FuuboHttpClient.executeRequest
 * with the caller's handler. groups needs only a token. timeline takes a whole parameter map, so
 * the caller must put access_token and any paging values into it.
 */
package me.imid.fuubo.vendor.weibo.friendships;

import com.ning.http.client.AndroidAsyncHandler;
import com.ning.http.client.FluentStringsMap;
import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.Group;
import me.imid.fuubo.type.weibo.Status;

public class Groups {

    public static Future<Group.GroupRequestData> groups(
            String access_token,
            FuuboBaseAsyncHandler<Group.GroupRequestData> handler) throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl("https://api.weibo.com/2/friendships/groups.json")
                .addQueryParameter("access_token", access_token);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * The caller's map becomes the request's query parameters, and nothing is added here. A map
     * without access_token therefore sends no token.
     */
    public static Future<List<Status>> timeline(
            FluentStringsMap params,
            AndroidAsyncHandler<List<Status>> handler)
            throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl("https://api.weibo.com/2/friendships/groups/timeline.json")
                .setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

}
