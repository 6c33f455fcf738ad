package me.imid.common.utils.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.imid.common.utils.listview.SlowAdapterOnScrollListener;

/**
 * RecyclerView counterpart of SlowAdapterOnScrollListener: the adapter is busy while the list
 * settles after a fling; once it stops, the visible rows that were bound busy (those with a
 * BIND_DATA_TAG) are bound again.
 */
public class SlowRecyclerAdapterOnScrollListener extends RecyclerView.OnScrollListener {
    private final SlowBaseRecyclerAdapter mAdapter;

    public SlowRecyclerAdapterOnScrollListener(SlowBaseRecyclerAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            mAdapter.setListBusy(true);
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            mAdapter.setListBusy(false);
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                if (child.getTag(SlowAdapterOnScrollListener.BIND_DATA_TAG) != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        mAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }
}
