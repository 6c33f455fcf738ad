/*
 * Turns one touch stream into horizontal-drag callbacks. onTouchEvent keeps copies of the down
 * event, the event where the drag began and a moving baseline, and compares their positions to
 * decide when a drag starts, how far it has gone and when it ends. OnDragListener then receives
 * onDragStart once, onDrag on each later move and onDragEnd on release or cancel. isDragging and
 * the two direction getters expose that state between events.
 */
package me.imid.fuubo.view.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class DragGestureDetector {

    public static final float DISTANCE_FACTOR = .7f;
    MotionEvent downMotionEvent;
    MotionEvent startMotionEvent;
    MotionEvent previousMotionEvent;
    private final int mGutterSize;
    Context mContext;
    OnDragListener listener;

    private boolean mIsBeingDragged;
    private boolean mDraggingToRight;
    private boolean mDraggingToLeft;

    public DragGestureDetector(Context context, int gutterSize,
            OnDragListener l) {
        mContext = context;
        mGutterSize = gutterSize;
        listener = l;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Needs an ACTION_DOWN before any move, since the start test measures from downMotionEvent.
     * Returns the onDrag result during a drag and false for every other event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int action = event.getAction();
        // An up or cancel only ends a gesture that reached the move stage; one with no move in
        // between changes nothing.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && previousMotionEvent != null) {
            previousMotionEvent.recycle();
            previousMotionEvent = null;

            float[] distance = calcDistance(startMotionEvent == null ? downMotionEvent
                    : startMotionEvent, event);
            if (mIsBeingDragged) {
                listener.onDragEnd(event, distance[0], distance[1]);
                mIsBeingDragged = false;
            }

            if (startMotionEvent != null) {
                startMotionEvent.recycle();
                startMotionEvent = null;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A new touch starts clean: drag and direction flags are reset and the down point is
            // copied as the origin for the start test.
            mIsBeingDragged = false;
            if (downMotionEvent != null) {
                downMotionEvent.recycle();
                downMotionEvent = null;
            }
            downMotionEvent = MotionEvent.obtain(event);
            mDraggingToRight = false;
            mDraggingToLeft = false;
        } else if (previousMotionEvent != null && previousMotionEvent.getPointerCount() != event.getPointerCount()) {
            // handle multi-touch
            previousMotionEvent.recycle();
            // A finger added or removed only replaces the baseline, so the change in pointer set
            // is not reported as movement.
            previousMotionEvent = MotionEvent.obtain(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (previousMotionEvent == null) {
                // The first move only records a baseline; no drag can start on it.
                previousMotionEvent = MotionEvent.obtain(event);
            } else if (!mIsBeingDragged) {
                float[] distanceDown = calcDistance(downMotionEvent, event);
                float diffX = Math.abs(distanceDown[0]);
                float diffY = Math.abs(distanceDown[1]);
                // With a 20 px gutter, 50 px across and 30 px down starts a drag (50 > 20 and 0.7
                // * 50 = 35 > 30); 50 across and 40 down does not yet, and the test repeats on
                // later moves.
                if (diffX > mGutterSize && DISTANCE_FACTOR * diffX > diffY) {
                    if (startMotionEvent != null) {
                        startMotionEvent.recycle();
                        startMotionEvent = null;
                    }
                    // Distances are then measured from this move rather than the down point, so
                    // onDrag starts near zero.
                    startMotionEvent = MotionEvent.obtain(event);
                    listener.onDragStart(event);
                    mIsBeingDragged = true;
                }
            }
            else if (startMotionEvent != null) {
                float[] distance = calcDistance(startMotionEvent, event);
                if (distance == null || distance.length <= 1) {
                } else {
                    result = listener.onDrag(event, distance[0], distance[1]);

                    // The step since the last move sets the flags: a positive x step sets
                    // mDraggingToLeft, a negative one mDraggingToRight, and zero clears both.
                    distance = calcDistance(previousMotionEvent, event);
                    mDraggingToLeft = distance[0] > 0;
                    mDraggingToRight = distance[0] < 0;

                    previousMotionEvent.recycle();
                    previousMotionEvent = MotionEvent.obtain(event);
                }
            }
        }
        return result;
    }

    private float[] calcDistance(MotionEvent e1, MotionEvent e2) {
        PointF p1 = determineFocalPoint(e1);
        PointF p2 = determineFocalPoint(e2);

        float distanceX = p2.x - p1.x;
        float distanceY = p2.y - p1.y;

        return new float[] { distanceX, distanceY };
    }

    public interface OnDragListener {

        public boolean onDragEnd(MotionEvent event, float distanceX, float distanceY);

        public boolean onDragStart(MotionEvent event);

        public boolean onDrag(MotionEvent event, float distanceX, float distanceY);
    }

    public boolean isDragging() {
        return mIsBeingDragged;
    }

    public boolean draggingToLeft() {
        return mDraggingToLeft;
    }

    public boolean draggingToRight() {
        return mDraggingToRight;
    }

    /**
     * Raw screen coordinates of the first pointer keep distances valid while the view itself
     * moves.
     */
    private PointF determineFocalPoint(MotionEvent e) {
        float x = e.getRawX();
        float y = e.getRawY();
        return new PointF(x / 1, y / 1);
    }
}
