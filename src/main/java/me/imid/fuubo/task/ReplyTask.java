/*
 * Replies to a comment. When mDoRepost is set, it first starts a separate repost of the comment's
 * status. The reply is always sent, and only the reply's Future is returned and tracked by
 * BaseTaskHandler.
 */
package me.imid.fuubo.task;

import android.app.Service;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.utils.WeiboUtils;
import me.imid.fuubo.vendor.weibo.Comments;
import me.imid.fuubo.vendor.weibo.Statuses;

public class ReplyTask extends BaseTask {
    /**
     * Sent as comment_ori, "1" or "0".
     */
    private boolean mCommentOri;
    private boolean mDoRepost;

    public ReplyTask(long uid) {
        super(uid, TaskType.REPLY);
    }

    public boolean isCommentOri() {
        return mCommentOri;
    }

    public void setCommentOri(boolean commentOri) {
        this.mCommentOri = commentOri;
    }

    public boolean isDoRepost() {
        return mDoRepost;
    }

    public void setDoRepost(boolean doRepost) {
        this.mDoRepost = doRepost;
    }

    public static ReplyTask fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ReplyTask.class);
    }

    @Override
    protected Future<? extends FuuboType> execute(Service service, int startId) throws IOException {
        FuuboUserDataHelper helper = new FuuboUserDataHelper();
        String access_token = helper.query(mUserId).getToken();

        if (mDoRepost) {
            String msgContent = "//@" + mExtraMessage.screen_name + ": " + mExtraMessage.text;
            String content = mText + msgContent;
            // The quote is added only if the combined text fits LENGTH_LIMIT; otherwise mText is
            // unchanged. Because mText is overwritten, the reply below carries the quote too.
            if (WeiboUtils.getContentLength(content) <= WeiboUtils.LENGTH_LIMIT) {
                mText = content;
            }
            FluentStringsMap repostParams = new FluentStringsMap();
            repostParams.add("access_token", access_token);
            repostParams.add("id", String.valueOf(mExtraMessage.status.id));
            repostParams.add("status", mText);
            // The repost's handler returns null and ignores errors, and its Future is dropped. Its
            // outcome never changes the task state.
            Statuses.repost(repostParams, new FuuboBaseAsyncHandler<Status>() {
                @Override
                public Status parseData(String data) throws Exception {
                    return null;
                }

                @Override
                public void onPostExecute(Status result) throws Exception {

                }

                @Override
                protected void onUnCaughtThrowable(Throwable t) {

                }
            });
        }

        FluentStringsMap params = new FluentStringsMap();
        params.add("access_token", access_token);
        params.add("comment", mText);
        // cid is the comment being answered and id is the status that comment belongs to.
        params.add("cid", String.valueOf(mExtraMessage.id));
        params.add("id", String.valueOf(mExtraMessage.status.id));
        params.add("comment_ori", mCommentOri ? "1" : "0");
        return Comments.reply(params, new BaseTaskHandler<Comment>(this, service, startId) {
            @Override
            public Comment parseData(String data) throws Exception {
                return Comment.fromJson(data);
            }
        });
    }
}
