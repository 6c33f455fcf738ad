/*
 * Adds two-finger panning and a cycling double-tap zoom to the base touch image view; every touch
 * event goes to a MultiTouchMoveGestureDetector, whose listener scrolls the image, before the base
 * handler sees it.
 */
package me.imid.fuubo.view.imageviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.imid.fuubo.view.gesturedetectors.MultiTouchMoveGestureDetector;

public class ImageViewMultiTouch extends ImageViewTouch {

    private static final float SCALE_THRESHOLD = 0.4f;
    protected MultiTouchMoveGestureDetector mMultiTouchMoveDetector;

    public ImageViewMultiTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mMultiTouchMoveDetector = new MultiTouchMoveGestureDetector(
                getContext(), getMultiTouchMoveListener());
    }

    private MultiTouchMoveGestureDetector.OnMultiTouchMoveListener getMultiTouchMoveListener() {
        return new MultiTouchMoveGestureDetector.OnMultiTouchMoveListener() {

            @Override
            public boolean onScroll(android.view.MotionEvent mLastMotionEvent,
                    android.view.MotionEvent ev, float f, float g) {
                // Negating the detector's previous-minus-current distance passes on the fingers'
                // own direction of movement.
                scrollBy(-f, -g);
                invalidate();
                return false;
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mMultiTouchMoveDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Fit-width scale, or -1 unless it exceeds the current scale by more than 0.4: a 540 px wide
     * image in a 1080 px view gives 2.0, returned at scale 1.0 but not at 1.8.
     */
    protected float getFitWidthScale(float scale) {
        Drawable drawable = getDrawable();

        float fitWidthScale = (float) mThisWidth
                / drawable.getIntrinsicWidth();
        return ((fitWidthScale - scale) > SCALE_THRESHOLD) ? fitWidthScale
                : -1;
    }

    @Override
    protected float onDoubleTapPost(float scale, float maxZoom) {
        float scale2 = 1;
        // Taps alternate: a zoom-in tap goes to the fit-width scale when available, else doubles,
        // and makes the next tap reset to 1; at or above maxZoom it resets to 1 and stays in
        // zoom-in mode.
        if (mDoubleTapDirection == 1) {
            if (scale >= maxZoom) {
                mDoubleTapDirection = 1;
                scale2 = 1;
            } else {
                float fitScale = getFitWidthScale(scale);
                if (fitScale != -1) {
                    scale2 = fitScale;
                    mDoubleTapDirection = -1;
                } else {
                    mDoubleTapDirection = -1;
                    scale2 = scale * 2;
                }
            }
        } else {
            mDoubleTapDirection = 1;
            scale2 = 1;
        }
        return scale2;
    }
}
