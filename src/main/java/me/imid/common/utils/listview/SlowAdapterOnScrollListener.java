package me.imid.common.utils.listview;

import android.view.View;
import android.widget.AbsListView;

import me.imid.common.R;

/**
 * Marks the SlowAdapter busy while the list flings (and, if asked, while it is dragged). Rows bound
 * meanwhile keep their data under the tag BIND_DATA_TAG; once the list stops, each visible row
 * with such a tag gets doBindView and loses the tag.
 */
public class SlowAdapterOnScrollListener implements AbsListView.OnScrollListener {
    public static final int BIND_DATA_TAG = R.id.slow_adapter_bind_data;

    private final SlowAdapter mAdapter;
    private final boolean mBusyOnTouchScroll;

    public SlowAdapterOnScrollListener(SlowAdapter adapter) {
        this(adapter, false);
    }

    public SlowAdapterOnScrollListener(SlowAdapter adapter, boolean busyOnTouchScroll) {
        mAdapter = adapter;
        mBusyOnTouchScroll = busyOnTouchScroll;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                mAdapter.setListBusy(true);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setListBusy(mBusyOnTouchScroll);
                break;
            case SCROLL_STATE_IDLE:
            default:
                mAdapter.setListBusy(false);
                for (int i = 0; i < view.getChildCount(); i++) {
                    View child = view.getChildAt(i);
                    Object data = child.getTag(BIND_DATA_TAG);
                    if (data != null) {
                        child.setTag(BIND_DATA_TAG, null);
                        mAdapter.doBindView(child, data);
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
