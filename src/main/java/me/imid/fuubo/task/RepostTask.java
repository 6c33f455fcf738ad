/*
 * Reposts a status with mText as the new text, optionally also commenting on it through
 * is_comment. Results go through RepostAsyncHandler, which CommentTask's repost branch also uses.
 */
package me.imid.fuubo.task;

import android.app.Service;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.vendor.weibo.Statuses;

public class RepostTask extends BaseTask {

    private boolean mCommentOri = false;

    public RepostTask(long uid) {
        super(uid, TaskType.REPOST);
    }

    public boolean isCommentOri() {
        return mCommentOri;
    }

    public void setCommentOri(boolean commentOri) {
        this.mCommentOri = commentOri;
    }

    public static RepostTask fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, RepostTask.class);
    }

    @Override
    protected Future<? extends FuuboType> execute(Service service, int startId) throws IOException {
        FuuboUserDataHelper helper = new FuuboUserDataHelper();
        String access_token = helper.query(mUserId).getToken();
        FluentStringsMap params = new FluentStringsMap();
        params.add("access_token", access_token);
        params.add("id", String.valueOf(mExtraMessage.id));
        params.add("status", mText);
        // Maps the flag to "1" or "0" for is_comment.
        params.add("is_comment", String.valueOf(mCommentOri ? 1 : 0));
        return Statuses.repost(params, new RepostAsyncHandler(this, service, startId));
    }

    /**
     * Parses the repost response as a Status after resetting the response builder it inherits from
     * FuuboBaseAsyncHandler.
     */
    static class RepostAsyncHandler extends BaseTaskHandler<Status> {

        public RepostAsyncHandler(BaseTask task, Service service, int startId) {
            super(task, service, startId);
        }

        @Override
        public Status parseData(String data) {
            mResponseBuilder.reset();
            return Status.fromJson(data);
        }
    }

}
