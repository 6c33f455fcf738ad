package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's whole window content. A rightward drag that starts within the edge size of
 * the left border slides the content away; let go past the threshold (or flung fast enough) it
 * slides off and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    private final ViewDragHelper mDragHelper;
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private OnInterceptTouchEventListener mOnInterceptTouchEventListener;
    private Activity mActivity;
    private View mContentView;

    private float mScrollThreshold = 0.3f;
    private int mEdgeSize;
    private float mScrollPercent;
    private boolean mOverThreshold;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public interface SwipeListener {
        /**
         * state is a ViewDragHelper state (STATE_IDLE, STATE_DRAGGING, STATE_SETTLING).
         */
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    /**
     * Asked before the layout takes a touch stream for swiping; false leaves it to the content.
     */
    public interface OnInterceptTouchEventListener {
        boolean onInterceptTouchEvent(MotionEvent ev);
    }

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mEdgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
        mOnInterceptTouchEventListener = listener;
    }

    /**
     * A release flung faster than this share of the fastest fling closes the activity, however
     * little it has slid.
     */
    public void setSensitivity(Context context, float sensitivity) {
        mDragHelper.setMinVelocity(sensitivity * ViewConfiguration.get(context).getScaledMaximumFlingVelocity());
    }

    /**
     * The share of the width the content must have slid for a release to close the activity.
     */
    public void setScrollThresHold(float threshold) {
        mScrollThreshold = threshold;
    }

    /**
     * How far from the left border, in pixels, a swipe may start.
     */
    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    /**
     * Moves the activity's window content into this layout. The window background goes onto the
     * content, so what lies behind the window shows while the content slides.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnInterceptTouchEventListener != null && !mOnInterceptTouchEventListener.onInterceptTouchEvent(ev)) {
            return false;
        }
        trackTouch(ev);
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackTouch(ev);
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    private void trackTouch(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        mLastX = ev.getX();
        mLastY = ev.getY();
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // only a mostly rightward drag that starts at the edge
            float dx = mLastX - mDownX;
            return child == mContentView && mDownX <= mEdgeSize && dx > 0 && dx > Math.abs(mLastY - mDownY);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            mOverThreshold = false;
            for (SwipeListener listener : mListeners) {
                listener.onEdgeTouch(EDGE_LEFT);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mScrollPercent = (float) left / getWidth();
            if (!mOverThreshold && mScrollPercent >= mScrollThreshold
                    && mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                mOverThreshold = true;
                for (SwipeListener listener : mListeners) {
                    listener.onScrollOverThreshold();
                }
            }
            if (left >= getWidth() && !mActivity.isFinishing()) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // xvel is 0 unless the fling beat the sensitivity
            int left = xvel > 0 || (xvel == 0 && mScrollPercent > mScrollThreshold) ? getWidth() : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : mListeners) {
                listener.onScrollStateChange(state, mScrollPercent);
            }
        }
    }
}
