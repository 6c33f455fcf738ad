/*
 * Tracks the average position of all fingers and, on each move with two or more pointers, reports
 * to OnMultiTouchMoveListener how far that average moved since the previous such event. A copy of
 * the last event is the baseline; it is dropped on release and replaced without a report whenever
 * the pointer count changes. The listener's result is returned for reported moves, false
 * otherwise.
 */
package me.imid.fuubo.view.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MultiTouchMoveGestureDetector {

    Context mContext;
    MotionEvent previousMotionEvent;
    OnMultiTouchMoveListener listener;

    public MultiTouchMoveGestureDetector(Context context,
            OnMultiTouchMoveListener l) {
        mContext = context;
        listener = l;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_UP && previousMotionEvent != null) {
            previousMotionEvent.recycle();
            previousMotionEvent = null;
        }
        else if (previousMotionEvent != null && previousMotionEvent.getPointerCount() != event.getPointerCount()) {
            // handle multi-touch
            previousMotionEvent.recycle();
            // Replacing instead of measuring keeps a finger joining or leaving from showing up as
            // a jump of the average point.
            previousMotionEvent = MotionEvent.obtain(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int pointerCount = event.getPointerCount();
            if (pointerCount >= 2) {
                if (previousMotionEvent == null) {
                    previousMotionEvent = MotionEvent.obtain(event);
                } else {
                    // Distance is previous minus current, so fingers moving right by 10 px give
                    // -10 in x.
                    float[] distance = calcDistance(previousMotionEvent, event);
                    if (distance == null || distance.length <= 1) {
                    } else {
                        result = listener.onScroll(previousMotionEvent,
                                event, distance[0], distance[1]);

                        previousMotionEvent.recycle();
                        previousMotionEvent = MotionEvent.obtain(event);
                    }
                }
            }
        }
        return result;
    }

    private float[] calcDistance(MotionEvent e1, MotionEvent e2) {
        PointF p1 = determineFocalPoint(e1);
        PointF p2 = determineFocalPoint(e2);

        float distanceX = p1.x - p2.x;
        float distanceY = p1.y - p2.y;

        return new float[] { distanceX, distanceY };
    }

    public interface OnMultiTouchMoveListener {

        public boolean onScroll(MotionEvent mLastMotionEvent,
                MotionEvent ev, float f, float g);
    }

    /**
     * Mean of all pointer positions in view coordinates; pointers at (100, 200) and (300, 400)
     * give (200, 300).
     */
    private PointF determineFocalPoint(MotionEvent e) {
        final int pCount = e.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pCount; i++) {
            x += e.getX(i);
            y += e.getY(i);
        }
        return new PointF(x / pCount, y / pCount);
    }
}
