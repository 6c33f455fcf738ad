/*
 * Posts a new status with optional picture, visibility, list and location settings. All fields are
 * serialized into the task row by toJson. execute picks one of three Statuses calls depending on
 * which picture source is available. Success is handled by BaseTaskHandler, which for this type
 * skips the local message insert.
 */
package me.imid.fuubo.task;

import android.app.Service;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.vendor.weibo.Statuses;

public class SendTask extends BaseTask {

    private String mPicUrl;
    private String mPicPath;
    /**
     * Passed only with a local file upload, not with a picture URL.
     */
    private int mPicRotate;
    /**
     * Defaults to visibility 0, list id -1 and coordinates 0/0; execute passes these on as they
     * are.
     */
    private int mVisible = 0;
    private int mListId = -1;
    private float mLat = 0;
    private float mLong = 0;
    private String mAnnotations;

    public SendTask(long uid) {
        super(uid, TaskType.SEND);
    }

    public String getPicPath() {
        return mPicPath;
    }

    public SendTask setPicPath(String picPath) {
        mPicPath = picPath;
        return this;
    }

    public SendTask setPicRotate(int rotate) {
        mPicRotate = rotate;
        return this;
    }

    public int getPicRotate() {
        return mPicRotate;
    }

    public SendTask setPicUrl(String picUrl) {
        mPicUrl = picUrl;
        return this;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public int getVisible() {
        return mVisible;
    }

    public SendTask setVisible(int visible) {
        this.mVisible = visible;
        return this;
    }

    public int getListId() {
        return mListId;
    }

    public SendTask setListId(int listId) {
        this.mListId = listId;
        return this;
    }

    public float getLat() {
        return mLat;
    }

    public SendTask setLat(float lat) {
        this.mLat = lat;
        return this;
    }

    public float getLong() {
        return mLong;
    }

    public SendTask setLong(float mLong) {
        this.mLong = mLong;
        return this;
    }

    /**
     * Sets both coordinates through the chained setters and returns this task.
     */
    public SendTask setLocation(float lat, float lon) {
        return setLat(lat).setLong(lon);
    }

    public String getAnnotations() {
        return mAnnotations;
    }

    public SendTask setAnnotations(String anns) {
        this.mAnnotations = anns;
        return this;
    }

    public static SendTask fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SendTask.class);
    }

    @Override
    public Future<Status> execute(Service service, int startId) throws IOException {
        String mToken = mUserDataHelper.query(mUserId).getToken();
        Future<Status> future;
        SendWeiboAsyncHandler handler = new SendWeiboAsyncHandler(this, service, startId);
        // A local file wins only if it still exists. If mPicPath is set but the file is gone and
        // mPicUrl is set, the URL variant is used; with neither, the text-only call is made.
        if (mPicPath != null && new File(mPicPath).exists()) {
            future = Statuses.sendWeiboWithPic(mToken, mText, mPicPath, mPicRotate, mVisible, mListId, mLat, mLong, handler);
        } else if (mPicUrl != null) {
            future = Statuses.sendWeiboWithPicUrl(mToken, mText, mPicUrl, mVisible, mListId, mLat, mLong, handler);
        } else {
            future = Statuses.sendWeiboWithoutPic(mToken, mText, mVisible, mListId, mLat, mLong, handler);
        }
        return future;
    }

    /**
     * Parses the response as a Status after resetting the inherited response builder.
     */
    public static class SendWeiboAsyncHandler extends BaseTaskHandler<Status> {

        public SendWeiboAsyncHandler(SendTask task, Service service, int startId) {
            super(task, service, startId);
        }

        @Override
        public Status parseData(String data) {
            mResponseBuilder.reset();
            return Status.fromJson(data);
        }

    }

}
