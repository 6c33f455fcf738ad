/*
 * Represents one timeline post. Gson parses it from a JSON string or from column 0 of a database
 * cursor, and the class adds display values that are built on demand and cached on the instance:
 * the retweet text spannable, the formatted repost/comment count, and the thumbnail and middle
 * RemoteImage objects. A nested retweeted_status is another Status, and processStatus fills the
 * creation time for both levels. The display strings and the image height cap come from app
 * resources, which are read once when the class loads.
 */
package me.imid.fuubo.types;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;

import me.imid.fuubo.R;

import unnamed.AppContext;
import unnamed.RemoteImage;
import unnamed.TimeParser;
import unnamed.WeiboText;

public class Status extends Message {
    private static final Gson GSON = new Gson();
    /**
     * These are resolved through AppContext.context during static initialization, so the context
     * must be set before Status is first used; otherwise class initialization fails.
     */
    private static final String RETWEET_FORMATTER = AppContext.context.getString(R.string.retweet_formatter);
    private static final String RETWEET_NAME_FORMATTER = AppContext.context.getString(R.string.retweet_name_formatter);
    private static final int MAX_TIMELINE_IMAGE_HEIGHT = AppContext.context.getResources().getDimensionPixelSize(R.dimen.max_timeline_img_height);

    private static final String GIF_SUFFIX = ".gif";
    /**
     * This field is private, yet Gson still fills it from JSON by field name; other code reaches
     * it through setPic_urls and getPic_urls.
     */
    private ArrayList<StatusPicUrls> pic_urls;
    public boolean favorited;
    public int comments_count;
    public int reposts_count;
    public String bmiddle_pic;
    public String in_reply_to_status_id;
    public String in_reply_to_user_id;
    public String in_reply_to_screen_name;
    public String thumbnail_pic;
    public String original_pic;
    public Status$Visibility visible;
    public Status retweeted_status;

    /**
     * These caches are built on demand by the getThumbnailImage overloads, and both overloads
     * share mThumbnailImage.
     */
    public RemoteImage mThumbnailImage;
    public RemoteImage mMiddleImage;
    private String mFormatedCount;
    public CharSequence mRetweetText;

    public static Status fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Status.class);
    }

    public static Status fromCursor(Cursor cursor) {
        // Expects the row's JSON text in column 0; other columns are ignored.
        String json = cursor.getString(0);
        Status status = GSON.fromJson(json, Status.class);
        return status;
    }

    public static void processStatus(Status status){
        // The return value is discarded; only the retweet's time is assigned here directly, parsed
        // from its created_at with TimeParser.
        status.getCreatedTimeInMillis();
        Status retweetStatus = status.retweeted_status;
        if (retweetStatus != null) {
            retweetStatus.createdTimeInMillis = TimeParser.parse(retweetStatus.created_at);
        }
    }

    public static void processStatuses(Collection<Status> statuses){
        for(Status status: statuses) {
            processStatus(status);
        }
    }

    public long getWeiboId() {
        return id;
    }

    public CharSequence getRetweetText() {
        // A deleted status returns its raw text without the author prefix or span formatting.
        if (isDeleted()) {
            return this.text;
        } else {
            // Built once and cached. If user is null, nothing is cached and null is returned, so a
            // later call tries again once user is set.
            if (mRetweetText == null) {
                if (user != null) {
                    // The formatter receives the screen name first and the text second.
                    String text = String.format(RETWEET_NAME_FORMATTER, user.screen_name, this.text);
                    mRetweetText = WeiboText.toSpannable(text);
                }
            }

            return mRetweetText;
        }
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public Status getRetweetedStatus() {
        return retweeted_status;
    }

    public int getCommentsCount() {
        return comments_count;
    }

    public int getRepostsCount() { return reposts_count; }

    @Override
    public long getTargetId() {
        // For a repost the target is the original post's id, not the wrapper's.
        return (retweeted_status != null) ? retweeted_status.id : super.getTargetId();
    }

    public String getFormatedCount() {
        // Computed once, so later changes to reposts_count or comments_count are not reflected.
        // Example: 3 reposts and 5 comments pass (3, 5) to the formatter in that order.
        if (mFormatedCount == null) {
            mFormatedCount = String.format(RETWEET_FORMATTER, reposts_count, comments_count);
        }
        return mFormatedCount;
    }

    public String getBmiddlePic() {
        return bmiddle_pic;
    }

    public String getThumbnailPic(){
        return thumbnail_pic;
    }

    public String getOriginalPic(){
        return original_pic;
    }

    public RemoteImage getThumbnailImage() {
        // Returns null while thumbnail_pic is null. Width 0 is passed with the timeline height
        // cap, and the object is created once and then reused.
        if (thumbnail_pic != null && mThumbnailImage == null) {
            mThumbnailImage = new RemoteImage(thumbnail_pic, 0, MAX_TIMELINE_IMAGE_HEIGHT);
        }

        return mThumbnailImage;
    }

    /** Returns the middle-size image when {@code middle} is true, else the thumbnail. */
    public RemoteImage getThumbnailImage(boolean middle) {
        // The middle branch uses its own cache, mMiddleImage, and returns null without
        // bmiddle_pic; the other branch shares mThumbnailImage with the no-argument overload.
        if (middle) {
            if (bmiddle_pic != null && mMiddleImage == null) {
                mMiddleImage = new RemoteImage(bmiddle_pic, 0, MAX_TIMELINE_IMAGE_HEIGHT);
            }
            return mMiddleImage;

        } else {

            if (thumbnail_pic != null && mThumbnailImage == null) {
                mThumbnailImage = new RemoteImage(thumbnail_pic, 0, MAX_TIMELINE_IMAGE_HEIGHT);
            }

            return mThumbnailImage;

        }
    }

    public boolean containPic() {
        return (thumbnail_pic != null);
    }

    public boolean containGif() {
        // Throws NullPointerException when thumbnail_pic is null, so call it only after containPic
        // returns true; the suffix check is case-sensitive.
        return thumbnail_pic.endsWith(GIF_SUFFIX);
    }

    public String getInReplyToStatusId(){
        return in_reply_to_status_id;
    }

    public String getInReplyToUserId(){
        return in_reply_to_user_id;
    }

    public String getInReplyToScreenName(){
        return in_reply_to_screen_name;
    }

    public void setPic_urls(ArrayList<StatusPicUrls> pic_urls) {
        this.pic_urls = pic_urls;
    }

    public ArrayList<StatusPicUrls> getPic_urls() {
        return pic_urls;
    }

    public boolean containsMultiPic() {
        // A null list, an empty list or a single picture all give false.
        return pic_urls != null && pic_urls.size() > 1;
    }

}
