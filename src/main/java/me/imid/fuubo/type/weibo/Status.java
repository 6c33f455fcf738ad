/*
 * Extends the message model with pictures, counters, favourite state and a nested retweet, and
 * implements the app's status interface over those fields. Static helpers prepare parsed lists:
 * processStatuses can drop statuses from unfollowed users other than the given uid, and
 * processStatus fills creation times ahead of display. A static registry maps status ids to weakly
 * held subscribers, so publishStatus can push an updated status to every live subscriber watching
 * that id.
 */
package me.imid.fuubo.type.weibo;

import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.utils.TimeUtils;
import me.imid.fuubo.utils.WeiboFormatUtils;

public class Status extends Message implements me.imid.fuubo.type.Status {

    private static final String GIF_SUFFIX = ".gif";

    public Visibility visible;

    public String thumbnail_pic;

    public String bmiddle_pic;

    public String original_pic;

    public Status retweeted_status;

    public int reposts_count;

    public int comments_count;

    public ArrayList<StatusPicUrls> pic_urls;

    public boolean favorited;

    public CharSequence mRetweetText;

    /**
     * Keyed by status id. Weak references let a subscriber be collected without unsubscribing, and
     * cleared entries are removed only while publishStatus walks the list.
     */
    private static final LongSparseArray<List<WeakReference<Subscriber<Status>>>>
    sStatusSubscribers = new LongSparseArray<>();

    private static final String RETWEET_NAME_FORMATTER = AppData.getString(
            R.string.timeline_retweet_name_formatter);

    public static void processStatus(Status status) {
        status.getCreatedTimeInMillis();
        Status rt = status.retweeted_status;//转发的微博
        if (rt != null) {
            // The retweet's time is assigned directly rather than through its getter, so it is
            // parsed again even if it was already set.
            rt.createdTimeInMillis = TimeUtils.getCreatedTimeInMillis(rt.created_at);
        }
    }

    public static void processStatuses(Collection<Status> statuses, long uid, boolean antiAds) {
        Iterator<Status> it = statuses.iterator();
        while (it.hasNext()) {
            Status status = it.next();
            // remove ad status
            if (antiAds && !status.user.following && status.user.id != uid) {
                it.remove();
                continue;
            }
            Status.processStatus(status);
        }
    }

    public static Status fromJson(String string) {
        return JSON.parseObject(string, Status.class);
    }

    public static Status fromCursor(Cursor cursor) {
        // Reads JSON from column 0 and does not use the message cache that Message.fromCursor
        // uses.
        return JSON.parseObject(cursor.getString(0), Status.class);
    }

    @Override
    public long getTargetId() {
        // A repost points at the status it reposted; an original status gets 0 from Message.
        return retweeted_status != null ? retweeted_status.id : super.getTargetId();
    }

    @Override
    public CharSequence getRetweetText() {
        if (isDeleted()) {
            return text;
        }
        // A deleted status returns its raw text above. Otherwise the name-and-text string is built
        // once and cached; with no user it is never built and null is returned.
        if (mRetweetText == null && user != null) {
            mRetweetText = WeiboFormatUtils.getJustHighLightLinks(String.format(
                    RETWEET_NAME_FORMATTER, user.screen_name, text));
        }
        return mRetweetText;
    }

    @Override
    public boolean isFavorited() {
        return favorited;
    }

    @Override
    public void setFavorited(boolean mFavorited) {
        favorited = mFavorited;
    }

    @Override
    public long getWeiboId() {
        return id;
    }

    @Override
    public boolean containsMultiPic() {
        // True only for two or more pictures; a single entry returns false.
        return pic_urls != null && pic_urls.size() > 1;
    }

    @Override
    public ArrayList<StatusPicUrls> getPic_urls() {
        return pic_urls;
    }

    public void setPic_urls(ArrayList<StatusPicUrls> pic_urls) {
        this.pic_urls = pic_urls;
    }

    @Override
    public boolean containPic() {
        return thumbnail_pic != null;
    }

    @Override
    public boolean containGif() {
        // thumbnail_pic must be non-null here, so check containPic first.
        return thumbnail_pic.endsWith(GIF_SUFFIX);
    }

    @Override
    public String getThumbnailPic() {
        return thumbnail_pic;
    }

    @Override
    public String getBmiddlePic() {
        return bmiddle_pic;
    }

    @Override
    public String getOriginalPic() {
        return original_pic;
    }

    @Override
    public Status getRetweetedStatus() {
        return retweeted_status;
    }

    @Override
    public int getRepostsCount() {
        return reposts_count;
    }

    @Override
    public int getCommentsCount() {
        return comments_count;
    }

    public static void subscribeStatus(long id, Subscriber<Status> subscriber) {
        // Negative ids and null subscribers are ignored; id 0 is accepted.
        if (id < 0 || subscriber == null) {
            return;
        }

        List<WeakReference<Subscriber<Status>>>
                subscribers = sStatusSubscribers.get(id);
        if (subscribers == null) {
            subscribers = new LinkedList<>();
            subscribers.add(new WeakReference<>(subscriber));
            sStatusSubscribers.put(id, subscribers);
        } else {
            subscribers.add(new WeakReference<>(subscriber));
            sStatusSubscribers.put(id, subscribers);
        }
    }

    public static void publishStatus(Status status) {
        if (status == null) {
            return;
        }

        // Only subscribers of this exact id are notified, not those of its retweet. References
        // whose subscriber was collected are pruned during the loop.
        List<WeakReference<Subscriber<Status>>> subscribers = sStatusSubscribers.get(status.id);
        if (subscribers == null || subscribers.isEmpty()) {
            return;
        }
        Iterator<WeakReference<Subscriber<Status>>>
                it = subscribers.iterator();
        while (it.hasNext()) {
            WeakReference<Subscriber<Status>> ref = it.next();
            if (ref.get() != null) {
                ref.get().onEvent(status);
            } else {
                it.remove();
            }
        }
    }

    public static class StatusRequestData {

        public ArrayList<Status> statuses;

        public long previous_cursor;

        public long next_cursor;

        public long total_number;

    }

    public static class RepostRequestData {

        public ArrayList<Status> reposts;

        public long previous_cursor;

        public long next_cursor;

        public long total_number;

    }

    public static class Visibility extends FuuboType {

        public int type;

        public long list_id;

    }
}
