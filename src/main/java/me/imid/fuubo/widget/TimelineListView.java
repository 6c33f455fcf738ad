/*
 * A pull-to-refresh list that lets one optional listener see every touch event before the list
 * handles it. The listener returns void, so it cannot consume the event or change the outcome, and
 * the list's normal dispatch always follows.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.imid.common.views.PullToRefreshListView;

public class TimelineListView extends PullToRefreshListView {
    private OnDispatchTouchListener mDispatchTouchListener;

    public TimelineListView(Context context) {
        this(context, null);
    }

    public TimelineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, the list behaves as a plain list.
        if (mDispatchTouchListener != null) {
            mDispatchTouchListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only one listener is held. A new call replaces it, and null removes it.
     */
    public void setDispatchTouchListener(OnDispatchTouchListener l) {
        mDispatchTouchListener = l;
    }

    public interface OnDispatchTouchListener {
        void dispatchTouchEvent(MotionEvent ev);
    }
}
