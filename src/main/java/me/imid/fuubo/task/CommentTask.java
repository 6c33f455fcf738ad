/*
 * Comments on a message, or, when mDoRepost is set, reposts it with is_comment=1 so one call both
 * reposts and comments. The repost branch reuses RepostTask's handler and shortens the combined
 * text to WeiboUtils.LENGTH_LIMIT. The plain branch posts through Comments.create and parses a
 * Comment.
 */
package me.imid.fuubo.task;

import android.app.Service;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.utils.WeiboUtils;
import me.imid.fuubo.vendor.weibo.Comments;
import me.imid.fuubo.vendor.weibo.Statuses;

public class CommentTask extends BaseTask {

    private boolean mDoRepost;

    public CommentTask(long uid) {
        super(uid, TaskType.COMMENT);
    }

    public boolean isDoRepost() {
        return mDoRepost;
    }

    public void setDoRepost(boolean doRepost) {
        this.mDoRepost = doRepost;
    }

    public static CommentTask fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CommentTask.class);
    }

    @Override
    protected Future<? extends FuuboType> execute(Service service, int startId) throws IOException {
        FuuboUserDataHelper helper = new FuuboUserDataHelper();
        String access_token = helper.query(mUserId).getToken();
        Future<? extends FuuboType> future;
        FluentStringsMap params = new FluentStringsMap();
        params.add("access_token", access_token);
        // The repost branch sends the text as a status, quoting the original when it is itself a
        // retweet.
        if (mDoRepost) {
            StringBuffer statusStr = new StringBuffer(mText);
            // Appends "//@name:text" so the repost keeps the quoted chain.
            if (mExtraMessage.isRetweet()) {
                statusStr.append("//@");
                statusStr.append(mExtraMessage.screen_name);
                statusStr.append(":");
                statusStr.append(mExtraMessage.text);
            }
            int length = statusStr.length();
            int lengthOver = length - WeiboUtils.LENGTH_LIMIT;
            // Keeps only the first LENGTH_LIMIT characters: with LENGTH_LIMIT L and a length of
            // L+5, lengthOver is 5 and the range [L, L+5) is deleted.
            if (lengthOver > 0) {
                statusStr.delete(length - lengthOver, length);
            }
            params.add("id", String.valueOf(mExtraMessage.id));
            params.add("status", statusStr.toString());
            // is_comment=1 asks the repost call to also post the text as a comment.
            params.add("is_comment", String.valueOf(1));
            future = Statuses.repost(params, new RepostTask.RepostAsyncHandler(this, service, startId));
        } else {
            params.add("comment", mText);
            params.add("id", String.valueOf(this.mExtraMessage.id));
            future = Comments.create(params, new BaseTaskHandler<Comment>(this, service, startId) {
                @Override
                public Comment parseData(String data) throws Exception {
                    return Comment.fromJson(data);
                }
            });
        }
        return future;
    }

}
