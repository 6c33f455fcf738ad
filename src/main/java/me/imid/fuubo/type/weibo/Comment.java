/*
 * Comment model parsed from JSON with fastjson, either from a string or from the first column of a
 * cursor row. After parsing, processComment must fill createdTimeInMillis from created_at, since
 * neither parser does. getFormattedText builds and caches the text shown for the comment's target:
 * the replied comment if there is one, otherwise the commented status, phrased by whether that
 * target's author is the selected account.
 */
package me.imid.fuubo.type.weibo;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.utils.TimeUtils;
import me.imid.fuubo.utils.WeiboFormatUtils;

public class Comment extends Message {

    /**
     * Format strings are loaded once at class initialization, so resources must be available
     * before Comment is first touched.
     */
    private static final String REPLY_COMMENT_FORMATTER = AppData.getResources().getString(R.string.comment_reply_comment_formatter);
    private static final String REPLY_STATUS_FORMATTER = AppData.getResources().getString(R.string.comment_reply_status_formatter);
    private static final String REPLY_OTHER_COMMENT_FORMATTER = AppData.getResources().getString(R.string.comment_reply_other_comment_formatter);
    private static final String REPLY_OTHER_STATUS_FORMATTER = AppData.getResources().getString(R.string.comment_reply_other_status_formatter);

    public Comment reply_comment;
    public Status status;

    private String mFormattedReplyText;
    private String mFormattedCommentText;
    private CharSequence mFormattedText;

    public CharSequence getFormattedText() {
        if (mFormattedText == null) {
            // The selected account is read only on the first call; the cached text is kept even if
            // the selection changes later.
            long currentId = CurrentUser.getSelectedUserId();
            // A replied comment takes precedence over the status; when there is no reply, status
            // must be non-null, because its user is read.
            if (isReplyToComment()) {
                // For the selected account's own comment the formatter takes only the text;
                // otherwise the author's screen name is passed before the text.
                if (reply_comment.user.id == currentId && mFormattedReplyText == null) {
                    mFormattedReplyText = String.format(REPLY_COMMENT_FORMATTER, reply_comment.text);
                } else {
                    mFormattedReplyText = String.format(REPLY_OTHER_COMMENT_FORMATTER, reply_comment.user.screen_name,
                            reply_comment.text);
                }
                mFormattedText = WeiboFormatUtils.getJustHighLightLinks(mFormattedReplyText);
            } else {
                if (status.user.id == currentId && mFormattedCommentText == null) {
                    mFormattedCommentText = String.format(REPLY_STATUS_FORMATTER, status.text);
                } else {
                    mFormattedCommentText = String.format(REPLY_OTHER_STATUS_FORMATTER, status.user.screen_name, status.text);
                }
                mFormattedText = WeiboFormatUtils.getJustHighLightLinks(mFormattedCommentText);
            }
        }
        return mFormattedText;
    }

    public static void processComment(Comment comment) {
        comment.createdTimeInMillis = TimeUtils.getCreatedTimeInMillis(comment.created_at);
    }

    public static void processComments(Collection<Comment> comments) {
        for (Comment comment : comments) {
            processComment(comment);
        }
    }

    public static Comment fromJson(String json) {
        return JSON.parseObject(json, Comment.class);
    }

    public static Comment fromCursor(Cursor cursor) {
        // Expects the JSON in column 0, unlike the other models here, which look up a json column
        // by name.
        return JSON.parseObject(cursor.getString(0), Comment.class);
    }

    public static class CommentRequestData {
        public ArrayList<Comment> comments;
        public long next_cursor;
        public long previous_cursor;
        public long total_number;
    }

    @Override
    public long getTargetId() {
        // Returns 0 when the comment carries no status.
        return status!=null?status.id:0;
    }

    public boolean isReplyToComment() {
        return reply_comment != null;
    }

    public long getId() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public Comment getReplyComment() {
        return reply_comment;
    }
}
