/*
 * Turns GestureDetector flings into four direction callbacks, plus a down callback, for
 * subclasses. Vertical flings are checked first and need more than 50 units of vertical travel and
 * a speed beyond ±500. Otherwise, a horizontal fling needs more than 10 units of travel and a
 * speed beyond ±50. All other gestures are ignored.
 */
package me.imid.fuubo.ui.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import me.imid.common.utils.CommonUtils;

public abstract class FlingGestureListener implements GestureDetector.OnGestureListener {
    private final int FLING_THRESHOLD = CommonUtils.convertDimenToPix(10);

    private final int VERTICAL_FLING_THRESHOLD = CommonUtils.convertDimenToPix(50);

    /**
     * Negative Y velocity means upward motion, so up uses -500 and down +500.
     */
    private final int
            FLING_UP_VELOCITY_THRESHOLD = -CommonUtils.convertDimenToPix(500),
            FLING_DOWN_VELOCITY_THRESHOLD = -FLING_UP_VELOCITY_THRESHOLD;

    private final int
            FLING_RIGHT_VELOCITY_THRESHOLD = CommonUtils.convertDimenToPix(50),
            FLING_LEFT_VELOCITY_THRESHOLD = -FLING_RIGHT_VELOCITY_THRESHOLD;

    public abstract void onFlingUp();

    public abstract void onFlingDown();

    public abstract void onFlingLeft();

    public abstract void onFlingRight();

    public abstract void onDown();

    @Override
    public boolean onDown(MotionEvent e) {
        onDown();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // If the vertical travel qualifies but the speed does not, the check falls through to the
        // horizontal test. For example, dy -120 with velocityY -800 calls onFlingUp.
        if (Math.abs(dy) > VERTICAL_FLING_THRESHOLD) {
            if (velocityY < FLING_UP_VELOCITY_THRESHOLD) {
                onFlingUp();
                return true;
            } else if (velocityY > FLING_DOWN_VELOCITY_THRESHOLD) {
                onFlingDown();
                return true;
            }
        }
        if (Math.abs(dx) > FLING_THRESHOLD) {
            if (velocityX > FLING_RIGHT_VELOCITY_THRESHOLD) {
                onFlingRight();
                return true;
            } else if (velocityX < FLING_LEFT_VELOCITY_THRESHOLD) {
                onFlingLeft();
                return true;
            }
        }
        return false;
    }
}
