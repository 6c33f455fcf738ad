/*
 * Reports two-finger movement by handing OnMultiTouchMoveListener.onScroll the previous and
 * current events of each multi-pointer step, keeping a copy of the last such event as the
 * baseline; the distances it passes are zero.
 */
package me.imid.fuubo.view.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

public class MultiTouchMoveGesture {

    Context mContext;
    MotionEvent previousMotionEvent;
    OnMultiTouchMoveListener listener;

    public MultiTouchMoveGesture(Context context,
            OnMultiTouchMoveListener l) {
        mContext = context;
        listener = l;
    }

    /**
     * Events with fewer than two pointers only clear the baseline. The first multi-pointer event only becomes
     * the baseline, and the return value is always false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            if (previousMotionEvent == null) {
                previousMotionEvent = MotionEvent.obtain(event);
            } else {
                calcDistance(previousMotionEvent, event);

                // The listener gets both events so it can measure the step itself; the baseline is
                // replaced right after, so each call covers a single step.
                listener.onScroll(previousMotionEvent,
                        event, 0, 0);

                previousMotionEvent.recycle();
                previousMotionEvent = MotionEvent.obtain(event);
            }
        } else if (previousMotionEvent != null) {
            previousMotionEvent.recycle();
            previousMotionEvent = null;
        }
        return false;
    }

    private float[] calcDistance(MotionEvent previous, MotionEvent event) {
        return null;
    }

    public interface OnMultiTouchMoveListener {

        public boolean onScroll(MotionEvent previous,
                MotionEvent current, float distanceX, float distanceY);
    }
}
