/*
 * Comment is a Message that also points at the status it belongs to and, when it answers another
 * comment, at that comment. Instances come from JSON, either a cursor's first column or a raw
 * string, and processComment fills in the creation time in millis. getFormattedText builds the
 * quoted line for the comment once and caches it, comparing the quoted author with the logged-in
 * uid to pick one of four formats.
 */
package me.imid.fuubo.types;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;

import me.imid.fuubo.R;
import unnamed.AccountHelper;
import unnamed.AppContext;
import unnamed.TimeParser;
import unnamed.WeiboText;

public class Comment extends Message {

    /**
     * All four formats are read when the class first loads, so AppContext.context must be set
     * before Comment is first used.
     */
    private static final String REPLY_COMMENT_FORMATTER = AppContext.context.getResources().getString(
            R.string.myReplyComment);

    private static final String REPLY_STATUS_FORMATTER = AppContext.context.getResources().getString(R.string.myReply);

    private static final String REPLY_OTHER_COMMENT_FORMATTER = AppContext.context.getResources().getString(
            R.string.otherReplyComment);

    private static final String REPLY_OTHER_STATUS_FORMATTER = AppContext.context.getResources().getString(
            R.string.otherReply);

    private static final Gson GSON = new Gson();

    private String mFormattedCommentText, mFormattedReplyText;

    public Comment reply_comment;
    public Status status;

    /**
     * Cached result of getFormattedText; its CharSequence type makes getJson leave it out.
     */
    private CharSequence mFormattedText;

    /**
     * Reads JSON from column 0 of the current row; no cache is consulted, so each call parses a
     * new object.
     */
    public static Comment fromCursor(Cursor c) {
        return GSON.fromJson(c.getString(0), Comment.class);
    }

    public static Comment fromJson(String json) {
        return new Gson().fromJson(json, Comment.class);
    }

    public static void processComment(Comment comment) {
        comment.createdTimeInMillis = TimeParser.parseTime(comment.created_at);
    }

    public static void processComments(Collection<Comment> comments) {
        for (Comment comment : comments) {
            processComment(comment);
        }
    }

    /**
     * A reply to a comment quotes reply_comment; otherwise status is quoted, so status and its
     * user must then be set. Content by the current uid uses the one-argument format, while anyone
     * else's also passes their screen name.
     */
    public CharSequence getFormattedText() {
        if (mFormattedText == null) {
            long uid = AccountHelper.getUid();
            if (isReplyToComment()) {
                if (this.reply_comment.user.id == uid && mFormattedReplyText == null) {
                    this.mFormattedReplyText = String.format(REPLY_COMMENT_FORMATTER, reply_comment.text);
                } else {
                    this.mFormattedReplyText = String.format(REPLY_OTHER_COMMENT_FORMATTER, reply_comment.user.screen_name,
                            reply_comment.text);
                }
                this.mFormattedText = WeiboText.toSpannable(mFormattedReplyText);
            } else {
                if (this.status.user.id == uid && mFormattedCommentText == null) {
                    this.mFormattedCommentText = String.format(REPLY_STATUS_FORMATTER, status.text);
                } else {
                    this.mFormattedCommentText = String.format(REPLY_OTHER_STATUS_FORMATTER, status.user.screen_name,
                            status.text);
                }
                this.mFormattedText = WeiboText.toSpannable(mFormattedCommentText);
            }
        }
        return mFormattedText;
    }

    public long getId() {
        return id;
    }

    public Comment getReplyComment() {
        return reply_comment;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public long getTargetId() {
        // Zero when the comment has no status, the same value Message returns by default.
        return status != null ? status.id : 0;
    }


    public boolean isReplyToComment() {
        return reply_comment != null;
    }

    /**
     * Gson target for a page of comments, with next and previous cursors and a total count.
     */
    public static class CommentRequestData {
        public ArrayList<Comment> comments;
        public long next_cursor;
        public long previous_cursor;
        public long total_number;
    }

}
