package me.imid.fuubo.ui.utils;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;

/**
 * Keeps, for the running process, each timeline's items and scroll position per user, list class
 * and group, so switching users or groups brings a list back where it was left.
 */
public class TimeLineListStateManager {

    private static final HashMap<String, ListState> sStates = new HashMap<String, ListState>();

    private static class ListState {
        List<? extends FuuboType> items;
        int position;
        int top;
    }

    private static String getKey(long uid, String className, String group) {
        return uid + "/" + className + "/" + group;
    }

    public static <T extends FuuboType> void saveListState(long uid, String className, String group,
                                                           ListView listView, BaseFuuboTypeListAdapter<T> adapter) {
        ListState state = new ListState();
        state.items = new ArrayList<T>(adapter.getList());
        state.position = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        state.top = first == null ? 0 : first.getTop();
        sStates.put(getKey(uid, className, group), state);
    }

    /**
     * Drops a deleted message (the same class and id) from every saved list, so that restoring a
     * list does not bring it back. Saved lists hold messages only.
     */
    public static void remove(FuuboType removed) {
        for (ListState state : sStates.values()) {
            for (Iterator<? extends FuuboType> it = state.items.iterator(); it.hasNext(); ) {
                FuuboType item = it.next();
                if (item.getClass() == removed.getClass() && ((Message) item).id == ((Message) removed).id) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns false when nothing was saved for this user, list and group.
     */
    @SuppressWarnings("unchecked")
    public static <T extends FuuboType> boolean restoreListState(long uid, String className, String group,
                                                                 ListView listView, BaseFuuboTypeListAdapter<T> adapter) {
        ListState state = sStates.get(getKey(uid, className, group));
        if (state == null) {
            return false;
        }
        adapter.clear();
        adapter.addAll((List<T>) state.items);
        listView.setSelectionFromTop(state.position, state.top);
        return true;
    }
}
