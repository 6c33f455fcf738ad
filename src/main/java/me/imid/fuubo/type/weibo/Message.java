/*
 * Holds a parsed Weibo message plus display values computed on first use, and a process-wide cache
 * keyed by message id. fromCursor and addMessageToCache fill that cache, so rows read repeatedly
 * reuse one object until clearCache empties it. Getters build highlighted text, creation time and
 * list time lazily and keep them in fields. BasicMessageInfo copies a message and its nested
 * status or retweet into a small serializable snapshot, and MessageRequstData returns whichever
 * list a response filled.
 */
package me.imid.fuubo.type.weibo;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.utils.TimeUtils;
import me.imid.fuubo.utils.WeiboFormatUtils;

public class Message extends FuuboType {

    private static final String SOURCE_DIVIDER = " \u00b7 ";
    private static final Gson GSON = new Gson();
    public long id;
    public CharSequence mSpannableText;
    private CharSequence listTime;
    private String mSource;
    public String created_at;
    public long createdTimeInMillis;
    public String text;
    public String source;
    public User user;

    public int deleted;

    /**
     * Static and unbounded: entries stay until clearCache, and a later put for the same id
     * replaces the earlier object.
     */
    private static final HashMap<Long, Message> MESSAGE_CACHE = new HashMap<Long, Message>();

    public static void addMessageToCache(Collection<? extends Message> messages) {
        for (Message message : messages) {
            MESSAGE_CACHE.put(message.id, message);
        }
    }

    public static void clearCache() {
        MESSAGE_CACHE.clear();
    }

    /**
     * The _id column is checked first, and the json column is parsed only on a miss. The parsed
     * message is stored under its own id field, so later hits rely on _id and the JSON id
     * matching. A cached object is returned as is, even if the row's JSON has changed since.
     */
    public static Message fromCursor(Cursor cursor, Class<? extends Message> cls) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        Message message = MESSAGE_CACHE.get(id);
        if (message == null) {
            message = JSON.parseObject(cursor.getString(cursor.getColumnIndex("json")),
                    cls);
            MESSAGE_CACHE.put(message.id, message);
        }
        return message;
    }

    public boolean isDeleted() {
        return deleted == 1;
    }

    public boolean isMyMessage() {
        // Deleted messages never count as the current user's; for any other message, user must be
        // non-null.
        return !isDeleted() && user.id == CurrentUser.getSelectedUserId();
    }

    public CharSequence getSpannableText() {
        // Built once and kept; changing text later has no effect unless mSpannableText is reset to
        // null.
        if (mSpannableText == null) {
            mSpannableText = WeiboFormatUtils.getJustHighLightLinks(text);
        }
        return mSpannableText;
    }

    public long getCreatedTimeInMillis() {
        // Zero means not yet parsed, so if parsing yields 0 the string is parsed again on every
        // call.
        if (createdTimeInMillis == 0) {
            createdTimeInMillis = TimeUtils.getCreatedTimeInMillis(created_at);
        }
        return createdTimeInMillis;
    }

    public CharSequence getListTime() {
        // A time string set through setListTime wins; otherwise the time is recomputed from the
        // creation time on each call rather than cached.
        return listTime != null ? listTime : TimeUtils.getListTime(getCreatedTimeInMillis());
    }

    void setListTime(String timeStr) {
        listTime = timeStr;
    }

    public String getFormattedSource() {
        // Only the formatted source and divider are cached; the time part is appended on each call
        // from the creation time, not from listTime.
        if (mSource == null) {
            mSource = WeiboFormatUtils.formatSource(source) + SOURCE_DIVIDER;
        }
        return mSource + TimeUtils.getListTime(getCreatedTimeInMillis());
    }

    public long getTargetId() {
        return 0L;
    }

    public User getUser() {
        return user;
    }

    public static class BasicMessageInfo implements Serializable {

        private static final long serialVersionUID = 8766263978573886089L;

        public long id;

        public String text;

        public String screen_name;

        public String avatar_large;

        public String thumbnail_pic;

        public int deleted;

        public BasicMessageInfo status;

        public BasicMessageInfo retweet_status;

        /**
         * Read from the app context when the class is first loaded, so that context must already
         * exist by then.
         */
        private static final String RETWEET_NAME_FORMATTER = AppData.getContext().getString(
                R.string.timeline_retweet_name_formatter);

        /**
         * Null input returns null, which ends the recursion: a Status copies its retweet and a
         * Comment copies its parent status, each through this same method. Screen name and avatar
         * stay null when the message has no user.
         */
        public static BasicMessageInfo fromMessage(Message message) {
            if (message == null)
                return null;

            BasicMessageInfo info = new BasicMessageInfo();
            info.id = message.id;
            info.text = message.text;

            info.deleted = message.deleted;

            if (message.user != null) {
                info.screen_name = message.user.screen_name;
                info.avatar_large = message.user.avatar_large;
            }
            if (message instanceof Status) {
                info.thumbnail_pic = ((Status)message).thumbnail_pic;
                info.retweet_status = BasicMessageInfo.fromMessage(((Status)message).retweeted_status);
            } else if (message instanceof Comment) {
                info.status = BasicMessageInfo.fromMessage(((Comment)message).status);
            }

            return info;
        }

        public boolean isDeleted() {
            return deleted == 1;
        }

        public CharSequence getRetweetText() {
            if (retweet_status == null) {
                return null;
            } else {
                // A deleted retweet shows its raw text, without the name prefix or link
                // highlighting.
                if (retweet_status.isDeleted()) {
                    return retweet_status.text;
                }
                return WeiboFormatUtils
                        .getJustHighLightLinks(String.format(RETWEET_NAME_FORMATTER,
                                retweet_status.screen_name, retweet_status.text));
            }
        }

        private BasicMessageInfo() {

        }

        public long getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getScreen_name() {
            return screen_name;
        }

        public String getAvatar_large() {
            return avatar_large;
        }

        public String getThumbnail_pic() {
            return thumbnail_pic;
        }

        public BasicMessageInfo getStatus() {
            return status;
        }

        public BasicMessageInfo getRetweetStatus() {
            return retweet_status;
        }

        public boolean isRetweet() {
            return retweet_status != null;
        }
    }

    public static class MessageRequstData {

        private ArrayList<Message> comments;

        private ArrayList<Message> reposts;

        /**
         * Returns comments when that list was filled, otherwise reposts, which may also be null.
         */
        public ArrayList<Message> getData() {
            return comments != null ? comments : reposts;
        }

    }

}
