/*
 * Builds requests for the Weibo statuses, search and upload endpoints and hands each one to
 * FuuboHttpClient, returning the Future it gives back. Callers supply a handler that parses and
 * receives the response. Read calls are GETs whose query comes either whole from a caller's
 * FluentStringsMap or from a token and ids. Writes are POSTs with form parameters or, for a
 * picture upload, multipart parts, and the three send methods go through executeRequestInQueue
 * instead of executeRequest. The Activity-based destroy wraps the token-based one to keep local
 * data and the UI in step, and compressImage prepares picture bytes from the user's preferences
 * before upload.
 */
package me.imid.fuubo.vendor.weibo;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.ning.http.client.AndroidAsyncHandler;
import com.ning.http.client.ByteArrayPart;
import com.ning.http.client.FluentStringsMap;
import com.ning.http.client.RequestBuilder;
import com.ning.http.client.StringPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import me.imid.common.data.AppData;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.utils.image.ImageUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.MentionDataHelper;
import me.imid.fuubo.dao.StatusDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.type.weibo.StatusCount;
import me.imid.fuubo.widget.FuuboToast;

public class Statuses {

    /**
     * Called by destroy(long, Activity, OnDeleteListener) once the status is gone, either after a
     * successful delete or when the server reports it no longer exists; a null listener is simply
     * skipped.
     */
    public interface OnDeleteListener {
        void onSuccess();
    }

    public static Future<List<StatusCount>> count(String access_token, List<? extends Message> list,
                                                  FuuboBaseAsyncHandler<List<StatusCount>> handler) throws IOException {
        // Joins the message ids with a comma after each one, so ids 5 and 7 give "5,7," with a
        // trailing comma, and an empty list sends an empty ids value.
        final StringBuilder ids = new StringBuilder();
        for (Message message : list) {
            ids.append(message.id);
            ids.append(",");
        }
        final String url = "https://api.weibo.com/2/statuses/count.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url)
                .addQueryParameter("access_token", access_token)
                .addQueryParameter("ids", ids.toString());
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Fetches a single status by id; the token and id both travel in the query string.
     */
    public static Future<Status> show(String access_token, long id, AndroidAsyncHandler<Status> handler)
            throws IOException {
        final String url = "https://api.weibo.com/2/statuses/show.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url)
                .addQueryParameter("access_token", access_token)
                .addQueryParameter("id", String.valueOf(id));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * The caller's map becomes the whole query string; nothing, not even the token, is added here,
     * and the same holds for the other map-based read calls below.
     */
    public static Future<List<Status>> mentions(FluentStringsMap params, AndroidAsyncHandler<List<Status>> handler)
            throws IOException {
        final String url = "https://api.weibo.com/2/statuses/mentions.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url).setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static Future<ArrayList<? extends Message>> repostTimeLine(FluentStringsMap params,
                                                                      FuuboBaseAsyncHandler<ArrayList<? extends Message>> handler)
            throws IOException {
        final String url = "https://api.weibo.com/2/statuses/repost_timeline.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url).setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static Future<Status.StatusRequestData> userTimeLine(FluentStringsMap params,
                                                                FuuboBaseAsyncHandler<Status.StatusRequestData> handler) throws IOException {
        final String url = "https://api.weibo.com/2/statuses/user_timeline.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url).setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Despite the timeline name, this hits the search topics endpoint, with the query again taken
     * entirely from params.
     */
    public static Future<ArrayList<Status>> topicTimeLine(FluentStringsMap params,
                                                          FuuboBaseAsyncHandler<ArrayList<Status>> handler) throws IOException {
        final String url = "https://api.weibo.com/2/search/topics.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url).setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Unlike the read calls, setParameters sends params as POST form parameters rather than in the
     * query string.
     */
    public static Future<Status> repost(FluentStringsMap params, AndroidAsyncHandler<Status> handler)
            throws IOException {
        final String url = "https://api.weibo.com/2/statuses/repost.json";
        final RequestBuilder requestBuilder = new RequestBuilder("POST")
                .setUrl(url).setParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Only asks the server to delete; any local cleanup or user feedback is left to the handler.
     */
    public static Future<Status> destroy(String access_token, long id, AndroidAsyncHandler<Status> handler)
            throws IOException {
        final String url = "https://api.weibo.com/2/statuses/destroy.json";
        final RequestBuilder requestBuilder = new RequestBuilder("POST")
                .setUrl(url)
                .addParameter("access_token", access_token)
                .addParameter("id", String.valueOf(id));
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Deletes status id for the current user, then removes it from both the status and mention
     * stores, shows a success toast and notifies the listener. Any other failure shows a failure
     * toast only.
     */
    public static void destroy(final long id, final Activity activity, final OnDeleteListener listener) {
        try {
            destroy(CurrentUser.getToken(), id, new FuuboBaseAsyncHandler<Status>() {
                @Override
                public void onPostExecute(Status result) throws Exception {
                    // Deletes by the Status the server returned, whereas the error path below
                    // deletes by id because no Status is parsed there.
                    new StatusDataHelper().delete(result);
                    new MentionDataHelper().delete(result);
                    FuuboToast.makeText(activity, R.string.toast_destory_success, FuuboToast.ToastType.SUCCESS, 2000L).show();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public Status parseData(String data) throws Exception {
                    return Status.fromJson(data);
                }

                // Matches on the throwable's text, looking for either the server message or code
                // 20101, which WeiboErrorCode also maps to a nonexistent status. A null throwable
                // falls through to the failure toast.
                @Override
                protected void onUnCaughtThrowable(Throwable t) {
                    // the status is already gone on the server, so drop the local copy as well
                    if (t != null && (t.toString().contains("target weibo does not exist!")
                            || t.toString().contains("20101"))) {
                        new StatusDataHelper().delete(id);
                        new MentionDataHelper().delete(id);
                        FuuboToast.makeText(activity, R.string.toast_destory_success, FuuboToast.ToastType.SUCCESS, 2000L).show();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // Returns so that the failure toast below is not shown as well.
                        return;
                    }
                    FuuboToast.makeText(activity, R.string.toast_destory_fail, FuuboToast.ToastType.FAIL, 2000L).show();
                }
            });
        } catch (IOException e) {
            // Thrown while starting the request; reported with the same failure toast as a
            // server-side error.
            FuuboToast.makeText(activity, R.string.toast_destory_fail, FuuboToast.ToastType.FAIL, 2000L).show();
        }
    }

    /**
     * Same shape as mentions: a GET whose query is exactly params.
     */
    public static Future<List<Status>> friendsTimeLine(FluentStringsMap params,
                                                       AndroidAsyncHandler<List<Status>> handler) throws IOException {
        final String url = "https://api.weibo.com/2/statuses/friends_timeline.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url).setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    public static Future<List<Status>> bilateralTimeLine(FluentStringsMap params,
                                                         AndroidAsyncHandler<List<Status>> handler) throws IOException {
        final String url = "https://api.weibo.com/2/statuses/bilateral_timeline.json";
        final RequestBuilder requestBuilder = new RequestBuilder("GET")
                .setUrl(url).setQueryParameters(params);
        return FuuboHttpClient.executeRequest(requestBuilder, handler);
    }

    /**
     * Posts text as form parameters; lat and long are always sent, formatted by String.valueOf, so
     * 0.0f becomes "0.0".
     */
    public static Future<Status> sendWeiboWithoutPic(String access_token, String status, int visible, int list_id,
                                                     float lat, float longtitude, AndroidAsyncHandler<Status> handler)
            throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("POST")
                .addParameter("access_token", access_token)
                .addParameter("status", status)
                .addParameter("visible", String.valueOf(visible))
                .addParameter("lat", String.valueOf(lat))
                .addParameter("long", String.valueOf(longtitude))
                .setUrl("https://api.weibo.com/2/statuses/update.json");
        // -1 means no list: list_id is sent only for other values, e.g. list_id 3 adds list_id=3.
        if (list_id != -1) {
            requestBuilder.addParameter("list_id", String.valueOf(list_id));
        }
        // Goes through executeRequestInQueue, as do the other two send methods, rather than
        // executeRequest like the reads.
        return FuuboHttpClient.executeRequestInQueue(requestBuilder, handler);
    }

    /**
     * Uploads text and a picture as a multipart body to the upload host. Each text field is a
     * UTF-8 string part, and the picture goes as part pic named postpic.jpg with type image/jpeg.
     */
    public static Future<Status> sendWeiboWithPic(String access_token, String status,
                                                  String picPath, int rotate, int visible, int list_id,
                                                  float lat, float longtitude, AndroidAsyncHandler<Status> handler)
            throws IOException {
        // compressImage runs on the calling thread while this builder is assembled, so its
        // IOException escapes before anything is queued.
        final RequestBuilder requestBuilder = new RequestBuilder("POST")
                .setUrl("https://upload.api.weibo.com/2/statuses/upload.json")
                .addBodyPart(new StringPart("status", status, "UTF-8"))
                .addBodyPart(new StringPart("access_token", access_token, "UTF-8"))
                .addBodyPart(new StringPart("visible", String.valueOf(visible), "UTF-8"))
                .addBodyPart(new StringPart("lat", String.valueOf(lat), "UTF-8"))
                .addBodyPart(new StringPart("long", String.valueOf(longtitude), "UTF-8"))
                .addBodyPart(new ByteArrayPart("pic", "postpic.jpg", compressImage(picPath, rotate),
                        "image/jpeg", "UTF-8"));
        // Same -1 rule as the other send methods, added as one more string part.
        if (list_id != -1) {
            requestBuilder.addBodyPart(new StringPart("list_id", String.valueOf(list_id), "UTF-8"));
        }
        return FuuboHttpClient.executeRequestInQueue(requestBuilder, handler);
    }

    /**
     * Sends text plus a picture given by url as form parameters to upload_url_text.json; otherwise
     * it matches sendWeiboWithoutPic.
     */
    public static Future<Status> sendWeiboWithPicUrl(String access_token, String status,
                                                     String url, int visible, int list_id,
                                                     float lat, float longtitude,
                                                     AndroidAsyncHandler<Status> handler)
            throws IOException {
        final RequestBuilder requestBuilder = new RequestBuilder("POST")
                .addParameter("access_token", access_token)
                .addParameter("status", status)
                .addParameter("visible", String.valueOf(visible))
                .addParameter("lat", String.valueOf(lat))
                .addParameter("long", String.valueOf(longtitude))
                .setUrl("https://api.weibo.com/2/statuses/upload_url_text.json")
                .addParameter("url", url);
        if (list_id != -1) {
            requestBuilder.addParameter("list_id", String.valueOf(list_id));
        }
        return FuuboHttpClient.executeRequestInQueue(requestBuilder, handler);
    }

    /**
     * Returns the picture bytes to upload. When the not-compress preference is on these are the
     * raw file bytes; otherwise the file is decoded with sampling, rotated and re-encoded as JPEG
     * at a quality picked from the quality preference.
     */
    private static byte[] compressImage(String picPath, int rotate) throws IOException {

        // Used when the stored level matches none of the first three entries: quality 100 with no
        // sampling.
        int quality = 100;
        int sampleSize = 1;

        final Resources r = AppData.getResources();
        // Defaults to false, so compression applies unless the user turns it off.
        boolean notCompress = PreferenceUtils.getPrefBoolean(r.getString(R.string.pref_key_image_notcompress), false);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            if (notCompress) {
                // Copies the file unchanged in 1024-byte chunks; rotate is not applied on this
                // path.
                File file = new File(picPath);
                InputStream picInputStream = new FileInputStream(file);
                try {
                    byte[] b = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = picInputStream.read(b)) != -1) {
                        outputStream.write(b, 0, bytesRead);
                    }
                } finally {
                    // Runs even if a read throws, so the file handle is released before the
                    // IOException propagates.
                    picInputStream.close();
                }
                return outputStream.toByteArray();
            }

            // Matches the stored level against the list's first three entries by position, so
            // reordering that array resource changes which settings each level gets.
            final String[] qualityLevels = r.getStringArray(R.array.pref_entries_image_quality);
            final String level = PreferenceUtils.getPrefString(r.getString(R.string.pref_key_image_quality),
                    r.getString(R.string.pref_key_image_quality_default_value));
            // Example: a level equal to entry 0 keeps sampleSize 1 at quality 80, entry 1 gives 80
            // with sampleSize 2, and entry 2 gives 70 with sampleSize 2.
            if (level.equals(qualityLevels[0])) {
                quality = 80;
            } else if (level.equals(qualityLevels[1])) {
                quality = 80;
                sampleSize = 2;
            } else if (level.equals(qualityLevels[2])) {
                quality = 70;
                sampleSize = 2;
            }

            final Bitmap origin = ImageUtils.decodeSampledBitmapFromFile(picPath, sampleSize);

            // Bitmap.compress takes quality on a 0–100 scale and writes the JPEG straight into
            // outputStream.
            ImageUtils.rotateBitmap(origin, rotate)
                    .compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            return outputStream.toByteArray();
        } finally {
            // toByteArray has already copied the bytes out, so closing here does not affect the
            // returned array.
            outputStream.close();
        }
    }

}
