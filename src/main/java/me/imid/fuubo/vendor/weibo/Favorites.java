/*
 * Adds and removes Weibo favorites. The Activity-based create and destroy send the current user's
 * token and a post id through the same-named request methods, then show a toast. They set the
 * given Status's favorited flag, save it to the status and mention stores, and call an optional
 * listener. On each path one specific server error code is handled like a success. favorites
 * fetches one page of favorites, and the handler picks the result type.
 */
package me.imid.fuubo.vendor.weibo;

import android.app.Activity;

import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.FavoriteDataHelper;
import me.imid.fuubo.dao.MentionDataHelper;
import me.imid.fuubo.dao.StatusDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.widget.FuuboToast;

public class Favorites {

    /**
     * Callback fired only after the flag and the local stores have been updated.
     */
    public interface FavoritesListener {
        void onSuccess();
    }

    /**
     * id is what the server favorites, while status is the object changed locally. The method uses
     * each only in that role.
     */
    public static void create(final long id, final Activity activity, final Status status,
                              final FavoritesListener listener) {
        try {
            create(CurrentUser.getToken(), id, new FuuboBaseAsyncHandler<Status>() {

                @Override
                protected void onUnCaughtThrowable(Throwable t) {
                    // A null throwable skips error-code parsing and shows the plain failure toast.
                    if (t != null) {
                        // The error code is pulled from the throwable's string form by
                        // WeiboErrorCode.retrieveErrorCode.
                        int errCode = WeiboErrorCode.retrieveErrorCode(t.toString());
                        // With code 20704, onPostExecute is called with the local status. The
                        // flag, the stores, the toast and the listener all update just as on
                        // success. Any exception from that call is swallowed.
                        if (errCode == 20704) {
                            try {
                                onPostExecute(status);
                            } catch (Exception ignored) {
                            }
                        } else {
                            // For any other code, the toast adds the message WeiboErrorCode gives
                            // for that code to the generic failure text.
                            FuuboToast.makeText(
                                    activity,
                                    AppData.getString(R.string.toast_favorite_fail)
                                            + ", "
                                            + WeiboErrorCode
                                            .getErrorMessage(errCode),
                                    FuuboToast.ToastType.FAIL, 2000).show();
                        }
                    } else {
                        FuuboToast.makeText(activity, R.string.toast_favorite_fail,
                                FuuboToast.ToastType.FAIL, 2000).show();
                    }
                }

                @Override
                public void onPostExecute(Status result) throws Exception {
                    FuuboToast.makeText(activity, R.string.toast_favorite_success,
                            FuuboToast.ToastType.SUCCESS, 2000).show();
                    // The parsed server result is not used here. The caller's status is changed
                    // and saved instead, which is why the error path can pass status itself.
                    status.setFavorited(true);
                    // The status is written to both the status and mention stores so that each
                    // list holding this post sees the new flag.
                    new StatusDataHelper().update(status);
                    new MentionDataHelper().update(status);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public Status parseData(String data) throws Exception {
                    // Parses the response body into a Status through Status.fromJson.
                    return Status.fromJson(data);
                }

            });
        } catch (IOException e) {
            // Failure thrown while starting the request shows the fixed failure text without any
            // error code.
            FuuboToast.makeText(activity, R.string.toast_favorite_fail, FuuboToast.ToastType.FAIL,
                    2000).show();
        }
    }

    /**
     * Mirrors create, but clears the flag and also removes the favorite row.
     */
    public static void destroy(long id, final Activity activity, final Status status,
                               final FavoritesListener listener) {
        try {
            destroy(CurrentUser.getToken(), id, new FuuboBaseAsyncHandler<Status>() {

                @Override
                protected void onUnCaughtThrowable(Throwable t) {
                    if (t != null) {
                        int errCode = WeiboErrorCode.retrieveErrorCode(t.toString());
                        // With code 20705, the failure is handled as success in the same way as on
                        // the create path, and exceptions are swallowed.
                        if (errCode == 20705) {
                            try {
                                onPostExecute(status);
                            } catch (Exception ignored) {
                            }
                        } else {
                            FuuboToast.makeText(
                                    activity,
                                    AppData.getContext().getString(R.string.toast_destory_fail)
                                            + ", "
                                            + WeiboErrorCode.getErrorMessage(errCode),
                                    FuuboToast.ToastType.FAIL, 2000).show();
                        }
                    } else {
                        FuuboToast
                                .makeText(activity,
                                        AppData.getString(R.string.toast_destory_fail),
                                        FuuboToast.ToastType.FAIL, 2000).show();
                    }
                }

                @Override
                public void onPostExecute(Status result) throws Exception {
                    FuuboToast
                            .makeText(activity,
                                    AppData.getString(R.string.toast_destory_success),
                                    FuuboToast.ToastType.SUCCESS, 2000).show();
                    // The favorite row is found by the selected user id and the outer id
                    // parameter, not by anything in result. It is deleted before the flag is
                    // cleared and the status is saved.
                    new FavoriteDataHelper().delete(CurrentUser.getSelectedUserId(), id);
                    status.setFavorited(false);
                    new StatusDataHelper().update(status);
                    new MentionDataHelper().update(status);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public Status parseData(String data) throws Exception {
                    return Status.fromJson(data);
                }

            });
        } catch (IOException e) {
            FuuboToast.makeText(activity, AppData.getString(R.string.toast_destory_fail),
                    FuuboToast.ToastType.FAIL, 2000).show();
        }
    }

    /**
     * The token and the post id go in the POST body, with id as a decimal string.
     */
    public static Future<Status> create(String access_token, long id, FuuboBaseAsyncHandler<Status>
            handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("POST")
                .setUrl("https://api.weibo.com/2/favorites/create.json")
                .addParameter("access_token", access_token)
                .addParameter("id", String.valueOf(id));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Same form body as create, sent to the destroy endpoint.
     */
    public static Future<Status> destroy(String access_token, long id, FuuboBaseAsyncHandler<Status> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("POST").setUrl(
                "https://api.weibo.com/2/favorites/destroy.json").addParameter("access_token",
                access_token).addParameter("id", String.valueOf(id));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * page and count are written as decimal query parameters; for example, page 2 and count 20
     * give page=2&count=20. T is whatever the handler parses, so the caller chooses the result
     * type.
     */
    public static <T> Future<T> favorites(String access_token, int page, int count, FuuboBaseAsyncHandler<T> handler) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder("GET").setUrl("https://api.weibo.com/2/favorites.json")
                .addQueryParameter("access_token", access_token)
                .addQueryParameter("page", String.valueOf(page))
                .addQueryParameter("count", String.valueOf(count));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);

    }
}
