/*
 * Models an outgoing post (new status, repost, comment or reply) that is kept as a JSON row in the
 * tasks table and sent later. updateOrSaveToDB inserts or updates the row and fixes mId. send and
 * setFutureTask then pass that id to FuuboService with the TASK_EXECUTE action, either at once or
 * through an AlarmManager alarm at mTriggerTime. executeTask marks the task SENDING and hands off
 * to the subclass execute. That method starts the request with a BaseTaskHandler, which deletes
 * the row on success, records FAILED or SEND_WHEN_CONNECTED otherwise, and stops the service for
 * its start id. The static DAO helpers are shared by every task and handler.
 */
package me.imid.fuubo.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Future;

import me.imid.common.data.AppData;
import me.imid.common.utils.NetworkUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.utils.database.Column;
import me.imid.common.utils.database.SQLiteTable;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.dao.MessageDataHelper;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.service.FuuboService;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.utils.BaseColumns;
import me.imid.fuubo.utils.NotificationUtils;
import me.imid.fuubo.vendor.weibo.WeiboErrorCode;

public abstract class BaseTask {

    public static final String EXTRA_STATUS_ID = "extra_status_id";
    /**
     * Static, so Gson leaves them out of toJson and every task and nested handler uses the same
     * instances.
     */
    protected static final TaskDataHelper mTaskDataHelper = new TaskDataHelper();
    protected static final FuuboUserDataHelper mUserDataHelper = new FuuboUserDataHelper();
    protected static final MessageDataHelper mMessageDataHelper = new MessageDataHelper();
    public static final String ACTION_TASK_SUCCESS = "action_task_success";
    /**
     * -1 means the row has not been inserted yet; updateOrSaveToDB decides between insert and
     * update on this value.
     */
    protected int mId = -1;
    protected String mText = "";
    /**
     * Wall-clock milliseconds, because setFutureTask schedules it with AlarmManager.RTC.
     */
    protected long mTriggerTime;
    protected TaskType mType = TaskType.SEND;
    protected TaskState mState = TaskState.SEND_NOW;
    protected int mErrorCode;
    protected String mErrorMessage;
    protected long mUserId;
    protected Message.BasicMessageInfo mExtraMessage;

    protected BaseTask(long uid, TaskType type) {
        this.mUserId = uid;
        this.mType = type;
    }

    /**
     * Rebuilds a task from a tasks row: the type column picks the subclass, and that subclass's
     * fromJson parses the json column.
     */
    public static BaseTask fromCursor(Cursor c) {
        int index = c.getColumnIndex(TaskInfo.TASK_TYPE);
        // The type is stored as an enum ordinal, so reordering TaskType constants would decode
        // existing rows as the wrong subclass.
        TaskType type = TaskType.values()[c.getInt(index)];
        index = c.getColumnIndex("json");
        String json = c.getString(index);
        BaseTask task = null;
        switch (type) {
            case SEND:
                task = SendTask.fromJson(json);
                break;
            case REPOST:
                task = RepostTask.fromJson(json);
                break;
            case COMMENT:
                task = CommentTask.fromJson(json);
                break;
            case REPLY:
                task = ReplyTask.fromJson(json);
                break;
            default:
                break;
        }
        index = c.getColumnIndex("_id");
        // The row's _id replaces whatever mId the stored JSON carried.
        task.setId(c.getInt(index));
        return task;
    }

    /**
     * Returns the row id either way, so callers can use it right after the first save.
     */
    public int updateOrSaveToDB() {
        if (mId != -1) {
            mTaskDataHelper.update(this);
        } else {
            Uri uri = mTaskDataHelper.save(this);
            // Takes the second path segment of the returned URI as the id, e.g. a path /tasks/42
            // gives 42; a non-numeric segment throws NumberFormatException.
            mId = getIdFromUri(uri);
        }
        return mId;
    }

    /**
     * Must follow updateOrSaveToDB; before that the extra carries -1 and the service cannot find
     * the row.
     */
    public void send() {
        Context context = AppData.getContext();
        Intent intent = new Intent(context, FuuboService.class);
        intent.putExtra("extra_task_id", mId);
        intent.setAction("me.imid.TASK_EXECUTE");
        context.startService(intent);
    }

    public void setFutureTask() {
        Context context = AppData.getContext();
        Intent intent = new Intent(context, FuuboService.class);
        intent.putExtra("extra_task_id", mId);
        intent.setAction("me.imid.TASK_EXECUTE");
        // Uses mId as the request code, and FLAG_CANCEL_CURRENT replaces any earlier pending
        // intent for the same task, so rescheduling a task keeps only one alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, mId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms fire at the wall-clock time but do not wake a sleeping device.
        manager.set(AlarmManager.RTC, mTriggerTime, pendingIntent);
    }

    /**
     * Rebuilds the same component, action and request code that setFutureTask used, so the pending
     * intent matches the scheduled alarm.
     */
    public void cancelFutureTask() {
        Context context = AppData.getContext();
        Intent intent = new Intent(context, FuuboService.class);
        intent.putExtra("extra_task_id", mId);
        intent.setAction("me.imid.TASK_EXECUTE");
        PendingIntent pendingIntent = PendingIntent.getService(context, mId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    public Message.BasicMessageInfo getMessage() {
        return mExtraMessage;
    }

    public void setMessage(Message.BasicMessageInfo message) {
        this.mExtraMessage = message;
    }

    private int getIdFromUri(Uri uri) {
        return Integer.valueOf(uri.getPathSegments().get(1));
    }

    public int getId() {
        return mId;
    }

    public BaseTask setId(int mId) {
        this.mId = mId;
        return this;
    }

    public String getText() {
        return mText;
    }

    public BaseTask setText(String mContent) {
        this.mText = mContent;
        return this;
    }

    public long getTriggerTime() {
        return mTriggerTime;
    }

    public BaseTask setTriggerTime(long mTriggerTime) {
        this.mTriggerTime = mTriggerTime;
        return this;
    }

    public TaskType getType() {
        return mType;
    }

    public BaseTask setType(TaskType mType) {
        this.mType = mType;
        return this;
    }

    public TaskState getState() {
        return mState;
    }

    public BaseTask setState(TaskState mState) {
        this.mState = mState;
        return this;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public BaseTask setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
        return this;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String mErrorMsg) {
        this.mErrorMessage = mErrorMsg;
    }

    public long getUserId() {
        return mUserId;
    }

    public BaseTask setUserId(long uid) {
        this.mUserId = uid;
        return this;
    }

    /**
     * Subclasses build the request parameters and start the async call. Any IOException thrown
     * here is turned into a FAILED state by executeTask.
     */
    protected abstract Future<? extends FuuboType> execute(Service service, int startId) throws IOException;

    /**
     * Persists SENDING before the request starts, so the row shows the task as in flight. Returns
     * null if execute throws IOException, so callers must check for null.
     */
    public Future<? extends FuuboType> executeTask(Service service, int startId) {
        Future<? extends FuuboType> future;
        mState = TaskState.SENDING;
        mTaskDataHelper.update(this);
        try {
            future = execute(service, startId);
        } catch (IOException e) {
            future = null;
            mState = TaskState.FAILED;
            // -2 is the same code onUnCaughtThrowable records for an IOException, so both failure
            // paths store the same value.
            mErrorCode = -2;
            mTaskDataHelper.update(this);
        }
        return future;
    }

    @Override
    public String toString() {
        // Gson writes every non-static, non-transient field, including subclass fields. fromJson
        // in each subclass reads this string back.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String toJson() {
        return toString();
    }

    /**
     * Drives one request's lifecycle for a task. onCancel and onPostExecute both end by releasing
     * the service start id through stopService.
     */
    public abstract static class BaseTaskHandler<T extends Message> extends FuuboBaseAsyncHandler<T> {

        private final Service mService;
        private final int mStartId;
        protected BaseTask mTask;
        /**
         * An instance helper that shadows the outer static mTaskDataHelper inside handlers.
         */
        protected TaskDataHelper mTaskDataHelper = new TaskDataHelper();

        public BaseTaskHandler(BaseTask task, Service service, int startId) {
            mTask = task;
            mService = service;
            mStartId = startId;
        }

        protected void stopService() {
            mService.stopSelf(mStartId);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Without a network the request is cancelled. onCancel then stores the task as
            // SEND_WHEN_CONNECTED. The sending notification is still shown afterwards.
            if (!NetworkUtils.hasNetwork()) {
                cancel();
            }
            NotificationUtils.showSendingNotification(mTask);
        }

        @Override
        protected void onCancel() {
            super.onCancel();
            mTask.setState(TaskState.SEND_WHEN_CONNECTED);
            mTaskDataHelper.update(mTask);
            stopService();
        }

        @Override
        public T onCompleted() throws Exception {
            T result = super.onCompleted();
            // Holds the parsed result for one second before it is passed on.
            Thread.sleep(1000);
            return result;
        }

        @Override
        public void onPostExecute(T result) throws Exception {
            // A null result only stops the service. A non-null one shows success, deletes the row,
            // increments the send counter, and for every type except SendTask stores the returned
            // message locally.
            if (result != null) {
                NotificationUtils.showSendSuccessNotification(mTask);
                mTaskDataHelper.delete(mTask);
                PreferenceUtils.increasePrefInt("pref_key_fuubo_send_count");
                if (!(mTask instanceof SendTask))
                    mMessageDataHelper.insert(result);
            }
            stopService();
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            // IOException gives -2, anything else gives -1, each with its matching message. A
            // WeiboException is checked after that, so its server code and text win. If the code
            // marks the token invalid and the user still exists, a re-authorize notification is
            // shown.
            int errorCode;
            String errorMessage;
            if (t instanceof IOException) {
                errorCode = -2;
                errorMessage = WeiboErrorCode.getErrorMessage(-2);
            } else {
                errorCode = -1;
                errorMessage = WeiboErrorCode.getErrorMessage(-1);
            }
            if (t instanceof WeiboException) {
                WeiboException w = (WeiboException) t;
                errorCode = w.getError_code();
                errorMessage = w.getError();
                if (WeiboErrorCode.isErrorCodeTokenInvalid(errorCode)) {
                    FuuboUser fuuboUser = mUserDataHelper.query(mTask.mUserId);
                    if (fuuboUser != null) {
                        NotificationUtils.showReAuthorizeNotification(fuuboUser);
                    }
                }
            }
            mTask.setState(TaskState.FAILED);
            mTask.setErrorCode(errorCode);
            mTask.setErrorMessage(errorMessage);
            mTaskDataHelper.update(mTask);
            NotificationUtils.showSendFailNotification(mTask);
        }
    }

    /**
     * SENDING is set during executeTask, FAILED on errors, SEND_WHEN_CONNECTED on cancel, and
     * TO_SEND marks the tasks SetTaskRunnable schedules alarms for.
     */
    public enum TaskState {
        FAILED, DRAFT, SEND_NOW, SENDING, SEND_WHEN_CONNECTED, TO_SEND
    }

    /**
     * fromCursor maps stored ordinals to these constants, so their order must stay fixed.
     */
    public enum TaskType {
        SEND, REPOST, COMMENT, REPLY
    }

    /**
     * Schema of the tasks table. fromCursor reads the task_type, json and _id columns.
     */
    public static final class TaskInfo implements BaseColumns {

        public static final String USER_ID = "user_id";

        public static final String TASK_TYPE = "task_type";
        public static final String TASK_STATE = "task_state";
        public static final String TABLE_NAME = "tasks";

        public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(USER_ID, Column.DataType.INTEGER)
                .addColumn(TASK_TYPE, Column.DataType.INTEGER)
                .addColumn(TASK_STATE, Column.DataType.INTEGER)
                .addColumn("json", Column.DataType.TEXT);

        private TaskInfo() {
        }

    }

}
