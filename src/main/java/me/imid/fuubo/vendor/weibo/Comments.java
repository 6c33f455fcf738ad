/*
 * Wraps the Weibo comment endpoints as static methods. Each one builds a RequestBuilder, using
 * POST with form parameters for writes and GET with query parameters for reads. It then hands the
 * request and a handler to FuuboHttpClient.executeRequest and returns that Future. The destroy
 * overload that takes an Activity uses the current user's token. It removes the returned Comment
 * from the local comment and message stores, shows a toast and then calls an optional listener.
 */
package me.imid.fuubo.vendor.weibo;

import android.app.Activity;

import com.ning.http.client.AndroidAsyncHandler;
import com.ning.http.client.FluentStringsMap;
import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import me.imid.fuubo.R;
import me.imid.fuubo.dao.CommentDataHelper;
import me.imid.fuubo.dao.MessageDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.widget.FuuboToast;

public class Comments {

    /**
     * Callback for the Activity-based destroy. It runs only after both local deletes and the
     * success toast have finished.
     */
    public interface OnDeleteListener {
        void onSuccess();
    }

    /**
     * Nothing is added to params, so everything the endpoint needs, including the access token,
     * has to be in the map already. It is sent as the POST body.
     */
    public static Future<Comment> create(FluentStringsMap params, FuuboBaseAsyncHandler<Comment> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("POST").
                setUrl("https://api.weibo.com/2/comments/create.json").setParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Same shape as create, but sent to the reply endpoint. The caller's params again supply every
     * field, token included.
     */
    public static Future<Comment> reply(FluentStringsMap params, FuuboBaseAsyncHandler<Comment> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("POST").setUrl("https://api.weibo.com/2/comments/reply.json").
                setParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * The token and the comment id go in the POST body, with cid written as a decimal string, for
     * example 3512 becomes "3512". The handler type is AndroidAsyncHandler, so the
     * FuuboBaseAsyncHandler built below is accepted here.
     */
    public static Future<Comment> destroy(final String access_token, final long cid,
                                   AndroidAsyncHandler<Comment> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("POST").setUrl("https://api.weibo.com/2/comments/destroy.json").addParameter(
                "access_token", access_token).addParameter("cid", String.valueOf(cid));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static void destroy(long id, final Activity activity,
                                 final OnDeleteListener listener) {
        try {
            // The token is read from CurrentUser when the call is made, so the delete runs as
            // whichever user is current at that moment.
            destroy(CurrentUser.getToken(), id,
                    new FuuboBaseAsyncHandler<Comment>() {

                        @Override
                        protected void onUnCaughtThrowable(Throwable t) {
                            // The throwable is not inspected, so every reported failure gets the
                            // same toast.
                            FuuboToast.makeText(activity, R.string.toast_destory_fail, FuuboToast.ToastType.FAIL, 2000).show();
                        }

                        @Override
                        public void onPostExecute(Comment result) throws Exception {
                            // The Comment parsed from the server reply is what gets removed
                            // locally, not an object the caller passes in. An exception from
                            // either delete propagates before the toast and listener run.
                            new CommentDataHelper().delete(result);
                            new MessageDataHelper().delete(result);
                            FuuboToast.makeText(activity, R.string.toast_destory_success, FuuboToast.ToastType.SUCCESS, 2000).show();
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public Comment parseData(String data) throws Exception {
                            // Turns the raw response body into a Comment through Comment.fromJson.
                            return Comment.fromJson(data);
                        }

                    });
        } catch (IOException e) {
            // Covers failures thrown while starting the request. These show the same toast as
            // failures reported later through the handler.
            FuuboToast.makeText(activity, R.string.toast_destory_fail, FuuboToast.ToastType.FAIL, 2000).show();
        }
    }

    /**
     * The params map goes out as the query string. The handler decides how the body becomes a list
     * of Message subtypes.
     */
    public static Future<ArrayList<? extends Message>> show(FluentStringsMap params, FuuboBaseAsyncHandler<ArrayList<? extends Message>> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/comments/show.json")
                .setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * This method and the next three differ only in their endpoint path. Each sends the caller's
     * params as the query string and expects a List<Comment> from the handler.
     */
    public static Future<List<Comment>> timeline(FluentStringsMap params, FuuboBaseAsyncHandler<List<Comment>> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/comments/timeline.json")
                .setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static Future<List<Comment>> to_me(FluentStringsMap params, FuuboBaseAsyncHandler<List<Comment>> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/comments/to_me.json")
                .setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static Future<List<Comment>> by_me(FluentStringsMap params, FuuboBaseAsyncHandler<List<Comment>> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/comments/by_me.json")
                .setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static Future<List<Comment>> mentions(FluentStringsMap params, FuuboBaseAsyncHandler<List<Comment>> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/comments/mentions.json")
                .setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }
}
