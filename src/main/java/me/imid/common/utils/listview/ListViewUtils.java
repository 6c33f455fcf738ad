package me.imid.common.utils.listview;

import android.widget.AbsListView;

public class ListViewUtils {
    /**
     * Lists further down than this jump here first, so the smooth scroll stays short.
     */
    private static final int SMOOTH_SCROLL_ROWS = 10;

    public static void smoothScrollListViewToTop(final AbsListView listView) {
        if (listView.getFirstVisiblePosition() > SMOOTH_SCROLL_ROWS) {
            listView.setSelection(SMOOTH_SCROLL_ROWS);
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        });
    }
}
