/*
 * Wraps two Weibo search-suggestion endpoints as GET requests. at_users builds its query from a
 * token, a search string and an integer type. users passes a caller-built map through unchanged.
 * Both hand the request and handler to FuuboHttpClient.executeRequest.
 */
package me.imid.fuubo.vendor.weibo;

import com.ning.http.client.FluentStringsMap;
import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Future;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.AtUserRequestData;
import me.imid.fuubo.type.weibo.UsersSearchResult;

public class Search {
    /**
     * q is added as given and type as a decimal string, for example 0 becomes "0". Any query
     * encoding is left to RequestBuilder.
     */
    public static Future<ArrayList<AtUserRequestData>> at_users(String access_token, String q, int type, FuuboBaseAsyncHandler<ArrayList<AtUserRequestData>> handler) throws IOException {
        // The split string literals join into one URL at compile time.
        RequestBuilder builder = new RequestBuilder("GET").setUrl("https://api.weibo" +
                ".com/2/search/suggestions/at_users.json").
                addQueryParameter("access_token", access_token).
                addQueryParameter("q", q).
                addQueryParameter("type", String.valueOf(type));
        return FuuboHttpClient.executeRequest(builder, handler);
    }

    /**
     * Nothing is added to params, so the token and the search fields must already be in the map.
     */
    public static Future<ArrayList<UsersSearchResult>> users(FluentStringsMap params, FuuboBaseAsyncHandler<ArrayList<UsersSearchResult>> handler) throws IOException {
        RequestBuilder builder = new RequestBuilder("GET").setUrl("https://api.weibo" +
                ".com/2/search/suggestions/users.json").setQueryParameters(params);
        return FuuboHttpClient.executeRequest(builder, handler);
    }
}
