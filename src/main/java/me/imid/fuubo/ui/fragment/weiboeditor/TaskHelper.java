/*
 * Builds or restores the post task that the weibo editor fragment edits, using the fragment's
 * argument bundle. The constructor calls parseArguments. That method either loads a saved task by
 * id or creates a new one from a task type and user id. It then applies any shared text and tail
 * text and passes the task to setTask. setTask picks the starting send state and calls back into
 * the editor to check content and update the state display. The getters give the editor the task,
 * its user id, tail text and scheduled calendar.
 */
package me.imid.fuubo.ui.fragment.weiboeditor;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.NetWorkState;
import me.imid.fuubo.task.BaseTask;
import me.imid.fuubo.task.CommentTask;
import me.imid.fuubo.task.ReplyTask;
import me.imid.fuubo.task.RepostTask;
import me.imid.fuubo.task.SendTask;
import me.imid.fuubo.type.weibo.Message;

public class TaskHelper {
    private Bundle mBundle;
    private BaseTask.TaskType mTaskType;
    private BaseTask mTask;
    private WeiboEditorFragment mWeiboEditorFragment;
    private TaskDataHelper mTaskDataHelper;
    private Calendar mTaskCalendar;
    private long mUid;
    private String mTailText;

    public TaskHelper(Bundle bundle, Fragment fragment) {
        mBundle = bundle;
        mWeiboEditorFragment = (WeiboEditorFragment) fragment;
        mTaskDataHelper = new TaskDataHelper();
        // Starts at the current time and is replaced by the task's trigger time when the task is
        // scheduled.
        mTaskCalendar = Calendar.getInstance();
        parseArguments();
    }

    public void parseArguments() {
        if (mBundle != null) {
            int taskId = mBundle.getInt("extra_task_id", -1);
            // A value of -1 means no saved task id was passed, so a new task is built in the else
            // branch.
            if (taskId != -1) {
                BaseTask task = mTaskDataHelper.query(taskId);
                if (task == null) {
                    // A task id with no stored task closes the editor, and parsing stops before
                    // any task is set.
                    mWeiboEditorFragment.finishActivity();
                    return;
                }
                mTask = task;
                mUid = mTask.getUserId();
            } else {
                mTaskType = (BaseTask.TaskType) mBundle.getSerializable("extra_task_type");
                if (mTaskType == null) {
                    mTaskType = BaseTask.TaskType.SEND;
                }
                mUid = mBundle.getLong("extra_uid", -1);
                // Without an explicit user id, the currently selected account owns the new task.
                if (mUid == -1) {
                    mUid = CurrentUser.getSelectedUserId();
                }
                mTask = generateTask();
                // Only repost, comment and reply tasks refer to an existing message, so a send
                // task gets none from the bundle.
                if (!(mTask instanceof SendTask)) {
                    mTask.setMessage((Message.BasicMessageInfo) mBundle.getSerializable("extra_message"));
                }
            }
            String text = mBundle.getString(Intent.EXTRA_TEXT);
            if (text != null) {
                mTask.setText(text);
            }
            mTailText = mBundle.getString("extra_tail_text");
            setTask(mTask);
        }
    }

    private BaseTask generateTask() {
        BaseTask task = null;
        switch (mTaskType) {
            case SEND:
                task = new SendTask(mUid);
                break;
            case REPOST:
                task = new RepostTask(mUid);
                break;
            case COMMENT:
                task = new CommentTask(mUid);
                break;
            case REPLY:
                task = new ReplyTask(mUid);
                break;
        }
        return task;
    }

    private void setTask(BaseTask task) {
        mWeiboEditorFragment.checkEdiContent(task);
        mTaskType = task.getType();
        // A draft becomes scheduled when it has a trigger time and immediate otherwise. For
        // example, trigger time 0 gives SEND_NOW, which then goes through the network check below.
        if (task.getState() == BaseTask.TaskState.DRAFT) {
            if (task.getTriggerTime() > 0) {
                task.setState(BaseTask.TaskState.TO_SEND);
            } else {
                task.setState(BaseTask.TaskState.SEND_NOW);
            }
        }
        if (task.getState() == BaseTask.TaskState.TO_SEND) {
            mTaskCalendar.setTimeInMillis(task.getTriggerTime());
        } else {
            // Any state other than scheduled is set again from connectivity. With no network, a
            // SEND_NOW task becomes SEND_WHEN_CONNECTED, and the editor shows that state.
            if (NetWorkState.hasNetWork()) {
                mTask.setState(BaseTask.TaskState.SEND_NOW);
                mWeiboEditorFragment.updateTaskStateUI(BaseTask.TaskState.SEND_NOW);
            } else {
                mTask.setState(BaseTask.TaskState.SEND_WHEN_CONNECTED);
                mWeiboEditorFragment.updateTaskStateUI(BaseTask.TaskState.SEND_WHEN_CONNECTED);
            }
        }
        mTask.setState(task.getState());
    }

    public void setTaskCalendar(Calendar taskCalendar) {
        mTaskCalendar = taskCalendar;
    }

    public String getTailText() {
        return mTailText;
    }

    public long getUid() {
        return mUid;
    }

    public Calendar getTaskCalendar() {
        return mTaskCalendar;
    }

    public BaseTask getTask() {
        return mTask;
    }

    public BaseTask.TaskState getTaskState() {
        return mTask.getState();
    }
}
