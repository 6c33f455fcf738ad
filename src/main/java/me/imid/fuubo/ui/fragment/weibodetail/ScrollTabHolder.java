/*
 * Lets a page scroll to a given height and report list scrolling together with its page position.
 */
package me.imid.fuubo.ui.fragment.weibodetail;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    void onScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount, int pagePosition);

}
