/*
 * Calls the Weibo remind endpoints. unread_count sends a token and a user id as GET query
 * parameters and leaves parsing to the caller's handler. set_count posts a token and a type string
 * using a handler built inside the method. Callers of set_count get only the returned Future.
 */
package me.imid.fuubo.vendor.weibo;

import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.UnreadCount;

public class Remind {

    /**
     * uid is written as a decimal query parameter. The handler turns the body into an UnreadCount.
     */
    public static Future<UnreadCount> unread_count(String access_token, long uid, FuuboBaseAsyncHandler<UnreadCount> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl(
                "https://api.weibo.com/2/remind/unread_count.json").addQueryParameter(
                "access_token", access_token).addQueryParameter("uid", String.valueOf(uid));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Callers supply no handler, so the returned Future is their only handle on this request.
     */
    public static Future<Boolean> set_count(String access_token, String type) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("POST").setUrl(
                "https://api.weibo.com/2/remind/set_count.json").addParameter(
                "access_token", access_token).addParameter("type", type);
        return FuuboHttpClient.executeRequest(requestBuilder, new FuuboBaseAsyncHandler<Boolean>() {
            @Override
            protected void onUnCaughtThrowable(Throwable t) {

            }

            @Override
            public void onPostExecute(Boolean result) throws Exception {

            }

            @Override
            public Boolean parseData(String data) throws Exception {
                return null;
            }
        });
    }
}
