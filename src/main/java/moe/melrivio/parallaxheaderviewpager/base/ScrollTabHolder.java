/*
 * Two-way scroll sync: onScroll reports a page's list position, and adjustScroll asks a page to
 * match the header.
 */
package moe.melrivio.parallaxheaderviewpager.base;

import android.widget.AbsListView;

public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight, int minHeight);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                  int pagePosition);

}
