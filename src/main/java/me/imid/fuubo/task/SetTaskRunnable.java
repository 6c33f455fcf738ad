/*
 * Re-arms an AlarmManager alarm for every task stored in the TO_SEND state, using each task's
 * saved trigger time.
 */
package me.imid.fuubo.task;

import java.util.List;

import me.imid.fuubo.dao.TaskDataHelper;

public class SetTaskRunnable implements Runnable {

    private TaskDataHelper mTaskDataHelper = new TaskDataHelper();

    @Override
    public void run() {
        List<BaseTask> toSendTasks = mTaskDataHelper.getTaskListForState(BaseTask.TaskState.TO_SEND);
        if (!toSendTasks.isEmpty()) {
            for (BaseTask task : toSendTasks) {
                task.setFutureTask();
            }
        }
    }
}
