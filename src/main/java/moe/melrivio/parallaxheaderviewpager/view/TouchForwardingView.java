/*
 * View that does no touch handling of its own and hands each touch event to a delegate, which
 * redispatches it to another view. With no delegate or no target view, events are reported as not
 * consumed.
 */
package moe.melrivio.parallaxheaderviewpager.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchForwardingView extends View {

    private TouchEventDelegate mTouchDelegate;

    public TouchForwardingView(Context context) {
        super(context);
    }

    public TouchForwardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchForwardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEventDelegate(TouchEventDelegate delegate) {
        mTouchDelegate = delegate;
    }

    public TouchEventDelegate getTouchEventDelegate() {
        return mTouchDelegate;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // When a down event is not consumed, Android sends the rest of that gesture elsewhere, so
        // without a delegate this view stays out of the way.
        return mTouchDelegate != null && mTouchDelegate.onTouchEvent(event);
    }

    public static class TouchEventDelegate {
        private View mDelegateView;

        public TouchEventDelegate(View delegate) {
            mDelegateView = delegate;
        }

        public boolean onTouchEvent(MotionEvent event) {
            // The event is passed unchanged through the target's full dispatch path, so its
            // coordinates are read relative to the target.
            return mDelegateView != null && mDelegateView.dispatchTouchEvent(event);
        }

        public View getDelegateView() {
            return mDelegateView;
        }
    }
}
