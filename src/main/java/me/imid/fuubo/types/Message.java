/*
 * Message is the shared base of statuses and comments parsed from JSON, with lazily built display
 * values: creation time in millis, formatted source and spannable text. A static map caches parsed
 * messages by id; fromCursor consults it before parsing and addMessageToCache seeds it, so one id
 * maps to one shared object until clearCache. BasicMessageInfo flattens a message and the status
 * it quotes into a Serializable snapshot, and MessageRequstData picks whichever list a response
 * carried.
 */
package me.imid.fuubo.types;

import android.database.Cursor;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import me.imid.fuubo.R;
import unnamed.AccountHelper;
import unnamed.AppContext;
import unnamed.TimeParser;
import unnamed.WeiboText;

public class Message extends FuuboType implements Comparable<Message> {

    /**
     * Unbounded; entries stay until clearCache, and a later put for the same id replaces the
     * earlier object.
     */
    private static final HashMap<Long, Message> MESSAGE_CACHE = new HashMap<>();

    private static final Gson GSON = new Gson();

    public static final void addMessageToCache(Collection<? extends Message> messages) {
        for (Message message : messages) {
            MESSAGE_CACHE.put(message.id, message);
        }
    }

    public static void clearCache() {
        MESSAGE_CACHE.clear();
    }

    /**
     * clazz chooses the subclass Gson builds, e.g. Comment.class; the result is cached under its
     * parsed id, and a cache hit returns that object whatever clazz is.
     */
    public static Message fromCursor(Cursor c, Class<? extends Message> clazz) {
        int colIndex = c.getColumnIndex("_id");
        long id = c.getLong(colIndex);
        Message m = MESSAGE_CACHE.get(id);
        if (m == null) {
            colIndex = c.getColumnIndex("json");
            String json = c.getString(colIndex);
            m = GSON.fromJson(json, clazz);
            MESSAGE_CACHE.put(m.id, m);
        }
        return m;
    }

    public long createdTimeInMillis;

    public String created_at;
    public int deleted;

    public long id;
    private CharSequence listTime;

    private String mFormatedSource;

    /**
     * Cached by getSpannableText; being a CharSequence, getJson leaves it out.
     */
    public CharSequence mSpannableText;

    public String source;

    public String text;

    public User user;

    @Override
    public int compareTo(Message another) {
        if (another != null) {
            if (another.id == this.id) {
                return 0;
            } else if (this.id <= another.id) {
                return 1;
            }
        }
        return -1;
    }

    public long getCreatedTimeInMillis() {
        // Zero means not yet parsed, whether the time was filled by processComment or is computed
        // lazily here.
        if (this.createdTimeInMillis == 0) {
            this.createdTimeInMillis = TimeParser.parseTime(created_at);
        }
        return this.createdTimeInMillis;
    }

    public String getFormatedSource() {
        if (mFormatedSource == null) {
            mFormatedSource = WeiboText.formatSource(source);
        }
        return mFormatedSource;
    }

    public CharSequence getListTime() {
        // A time set through setListTime wins; otherwise the creation time is formatted again on
        // every call, not cached.
        return listTime != null ? listTime : TimeParser.formatTime(getCreatedTimeInMillis());
    }

    public CharSequence getSpannableText() {
        if (mSpannableText == null) {
            mSpannableText = WeiboText.toSpannable(text);
        }
        return mSpannableText;
    }

    public long getTargetId() {
        return 0;
    }

    public User getUser() {
        return user;
    }

    public boolean isDeleted() {
        return deleted == 1;
    }

    public boolean isMyMessage() {
        // Deleted messages never count as mine; otherwise user must be non-null.
        return !isDeleted() && user.id == AccountHelper.getUid();
    }

    void setListTime(String t) {
        this.listTime = t;
    }

    public static class BasicMessageInfo implements Serializable {
        private static final long serialVersionUID = 8766263978573886089L;
        /**
         * Static, so it is not serialised; it is read from resources when BasicMessageInfo first
         * loads.
         */
        private static final String RETWEET_NAME_FORMATTER = AppContext.context.getString(R.string.repost_name_formatter);

        /**
         * Recurses into the retweeted status of a Status or the status of a Comment;
         * fromMessage(null) returning null ends the chain, so a comment on a retweet yields three
         * nested levels.
         */
        public static BasicMessageInfo fromMessage(Message msg) {
            if (msg == null) {
                return null;
            } else {
                BasicMessageInfo bmi = new BasicMessageInfo();
                bmi.id = msg.id;
                bmi.text = msg.text;
                bmi.deleted = msg.deleted;
                if (msg.user != null) {
                    bmi.screen_name = msg.user.screen_name;
                    bmi.avatar_large = msg.user.avatar_large;
                }
                if (msg instanceof Status) {
                    bmi.thumbnail_pic = ((Status) msg).thumbnail_pic;
                    bmi.retweet_status = fromMessage(((Status) msg).retweeted_status);
                } else if (msg instanceof Comment) {
                    bmi.status = fromMessage(((Comment) msg).status);
                }
                return bmi;
            }
        }

        public String avatar_large;

        public int deleted;

        public long id;

        public BasicMessageInfo retweet_status;

        public String screen_name;

        public BasicMessageInfo status;

        public String text;

        public String thumbnail_pic;

        private BasicMessageInfo() {
        }


        public String getAvatar_large() {
            return avatar_large;
        }

        public long getId() {
            return id;
        }

        public BasicMessageInfo getRetweetStatus() {
            return retweet_status;
        }

        public CharSequence getRetweetText() {
            if (retweet_status == null) {
                return null;
            }
            // A deleted retweet returns its raw text; a live one is formatted with its author's
            // screen name and text, then made spannable.
            return retweet_status.isDeleted() ? retweet_status.text : WeiboText.toSpannable(String.format(
                    RETWEET_NAME_FORMATTER, retweet_status.screen_name, retweet_status.text));
        }

        public String getScreen_name() {
            return screen_name;
        }

        public BasicMessageInfo getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        public String getThumbnail_pic() {
            return thumbnail_pic;
        }

        public boolean isDeleted() {
            return deleted == 1;
        }

        public boolean isRetweet() {
            return retweet_status != null;
        }
    }

    public static class MessageRequstData {
        private ArrayList<Message> reposts;
        private ArrayList<Message> comments;

        /**
         * Prefers comments, falls back to reposts, and returns null when the response held
         * neither.
         */
        public ArrayList<Message> getData() {
            return comments != null ? comments : reposts;
        }
    }

}
