/*
 * A view that takes no touch action of its own: onTouchEvent hands each event to an optional
 * nested TouchDelegate (this class's own type, not the platform one), which re-dispatches it to
 * another view.
 */
package me.imid.fuubo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchForwardingView extends View {
    
    public TouchForwardingView(Context context) {
        super(context);
    }
    
    public TouchForwardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TouchForwardingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * TouchDelegate which will forward TouchEvent to the delegate view.
     */
    public static class TouchDelegate {
        
        private View mDelegateView;
        
        public TouchDelegate(View delegate) {
            mDelegateView = delegate;
        }
        
        public boolean onTouchEvent(MotionEvent e) {
            return mDelegateView != null && mDelegateView.dispatchTouchEvent(e);
        }
        
    }
    
    private TouchDelegate mTouchDelegate;
    
    public void setTouchDelegate(TouchDelegate delegate) {
        mTouchDelegate = delegate;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With no delegate set, or a delegate holding a null view, this returns false and the
        // event is reported as unhandled.
        return mTouchDelegate != null && mTouchDelegate.onTouchEvent(e);
    }
    
}
