/*
 * Pull-to-refresh list that passes every touch event to an optional listener before normal
 * dispatch. The listener can only observe: it returns nothing, so it cannot consume or change the
 * event, and the list's own handling always follows.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.imid.common.views.PullToRefreshListView;

public class TimelineListView extends PullToRefreshListView {

    public TimelineListView(Context context) {
        this(context, null);
    }

    public TimelineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnDispatchTouchListener mDispatchTouchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, dispatch behaves exactly like the parent list.
        if (mDispatchTouchListener != null) {
            mDispatchTouchListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDispatchTouchListener(OnDispatchTouchListener mDispatchTouchListener) {
        this.mDispatchTouchListener = mDispatchTouchListener;
    }

    public static interface OnDispatchTouchListener {
        public void dispatchTouchEvent(MotionEvent ev);
    }
}
