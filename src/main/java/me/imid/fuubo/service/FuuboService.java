package me.imid.fuubo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.task.BaseTask;

/**
 * Runs stored tasks: each "me.imid.TASK_EXECUTE" start names a task by "extra_task_id". The task's
 * handler stops the service for that start id when it finishes; a start that runs nothing stops
 * it at once.
 */
public class FuuboService extends Service {

    private final TaskDataHelper mTaskDataHelper = new TaskDataHelper();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BaseTask task = null;
        if (intent != null && "me.imid.TASK_EXECUTE".equals(intent.getAction())) {
            task = mTaskDataHelper.query(intent.getIntExtra("extra_task_id", -1));
        }
        if (task == null || task.executeTask(this, startId) == null) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
