/*
 * Persists BaseTask objects as rows holding their JSON, owning user, state ordinal and type
 * ordinal. save inserts a new row, while update and delete match the task's id. query and
 * getTaskListForState rebuild tasks through BaseTask.fromCursor, and getCursorLoader supplies one
 * user's task list.
 */
package me.imid.fuubo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

import me.imid.common.data.AppData;
import me.imid.fuubo.task.BaseTask;

public class TaskDataHelper extends BaseDataHelper {

    public TaskDataHelper() {
        super(AppData.getContext());
    }

    private ContentValues getContentValues(BaseTask task) {
        ContentValues values = new ContentValues();
        values.put("_id", task.getId());
        values.put("json", task.toJson());
        values.put("user_id", task.getUserId());
        values.put("task_state", task.getState().ordinal());
        values.put("task_type", task.getType().ordinal());
        return values;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.TASKS_CONTENT_URI;
    }

    public BaseTask query(int taskId) {
        BaseTask result = null;
        // Returns null when no row has this _id.
        Cursor cur = query(null, "_id=" + taskId, null, null);
        if (cur.moveToFirst()) {
            result = BaseTask.fromCursor(cur);
        }
        cur.close();
        return result;
    }

    /**
     * _id is removed before inserting, unlike update, which keeps _id in the values and matches on
     * it.
     */
    public Uri save(BaseTask task) {
        ContentValues values = getContentValues(task);
        values.remove("_id");
        return insert(values);
    }


    public int update(BaseTask task) {
        ContentValues values = getContentValues(task);

        return update(values, "_id=?", new String[]{String.valueOf(task.getId())});
    }

    public int delete(BaseTask task) {
        return delete(getContentUri(), "_id=?", new String[]{String.valueOf(task.getId())});
    }

    public CursorLoader getCursorLoader(Context context, long user_id){
        // Sorted by state ordinal first, then by highest _id first within each state.
        return getCursorLoader(context, null, "user_id=" + String.valueOf(user_id), null,
                "task_state ASC, _id DESC");
    }

    /**
     * Returns every task whose state has this ordinal, or an empty list. The do-while runs only
     * after moveToFirst succeeds, and the cursor is closed before returning.
     */
    public ArrayList<BaseTask> getTaskListForState(BaseTask.TaskState state){
        Cursor cur = getList(null, "task_state=?",
                new String[]{String.valueOf(state.ordinal())}, null);
        ArrayList<BaseTask> results = new ArrayList<BaseTask>();
        if (cur.moveToFirst()) {
            do {
                results.add(BaseTask.fromCursor(cur));
            } while (cur.moveToNext());
        }
        cur.close();
        return results;
    }
}
