/*
 * Adds fling momentum to the multi-touch image view. onFling primes a ScrollerCompat with the
 * touch velocity, and scrollTo drives it with a Runnable that reposts itself on mHandler and pans
 * the image by each change in the scroller's position. That position is the negated left and top
 * of mBitmapRect, both at the start and for every step. stopScrollAnimation ends a running fling
 * and runs before a new fling, an explicit scroll, a zoom, or a finger landing on the moving
 * image.
 */
package me.imid.fuubo.view.imageviewer;

import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import me.imid.fuubo.view.imageviewer.easing.AndroidEasing;

public class ImageViewTouchAnimation extends ImageViewMultiTouch {

    /**
     * Starting value only; init replaces it with half the scaled minimum fling velocity.
     */
    protected int mMaxVel = 4000;
    ScrollerCompat mScroller;

    public ImageViewTouchAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void init() {
        super.init();
        mMaxVel = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity() / 2;
        mEasing = new AndroidEasing();
        mScroller = ScrollerCompat.create(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A finger touching down on a coasting image stops it, unless a scale gesture is active.
        if (isScrolling() && !isScaling()
                && event.getAction() == MotionEvent.ACTION_DOWN) {
            stopScrollAnimation();
        }
        return super.onTouchEvent(event);
    }

    public void scrollTo(final ScrollerCompat scroller) {
        mHandler.post(new Runnable() {
            // Read once, when the Runnable is built, so the first delta is measured from the
            // position at posting time.
            double old_x = -getScrollLeft();
            double old_y = -getScrollTop();

            @Override
            public void run() {
                mIsScrolling = true;
                boolean continueCompute = scroller.computeScrollOffset();

                double x = scroller.getCurrX();
                double y = scroller.getCurrY();
                // Example: starting from left = -200, old_x is 200; if the scroller reaches 230,
                // dx is 30 and panBy receives -30.
                double dx = x - old_x;
                double dy = y - old_y;

                if (dx != 0 || dy != 0) {
                    panBy(-dx, -dy);
                }
                old_x = x;
                old_y = y;

                // Stops once the scroller has no more motion; otherwise posts itself again with
                // mIsScrolling still true.
                if (!continueCompute && scroller.isFinished()) {
                    mIsScrolling = false;
                    scroller.abortAnimation();
                } else {
                    mHandler.post(this);
                }
            }
        });
    }

    @Override
    protected void scrollBy(float distanceX, float distanceY,
            double durationMs) {
        // Explicit scrolls are dropped while scaling; otherwise a running fling is stopped first
        // so the two do not move the image at once.
        if (!isScaling()) {
            stopScrollAnimation();
            super.scrollBy(distanceX, distanceY, durationMs);
        }
    }

    @Override
    protected void zoomTo(float scale, float centerX, float centerY,
            float durationMs) {
        stopScrollAnimation();
        super.zoomTo(scale, centerX, centerY, durationMs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        stopScrollAnimation();
        return handleFling3(e1, e2, velocityX, velocityY);
    }

    private boolean handleFling3(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // Any nonzero velocity starts a fling and returns true; disabled scrolling, an active
        // scale or zero velocity return false.
        if (!mScrollEnabled) {
            return false;
        }

        if (!(mScaleDetector.isInProgress() || isScaling())) {

            if (Math.abs(velocityX) > 0 || Math.abs(velocityY) > 0) {
                // Velocities are negated because the scroller works on the negated bitmap
                // position.
                fling((int) -velocityX, (int) -velocityY);
                scrollTo(mScroller);
                return true;
            }
        }
        return false;
    }

    public float getScrollLeft() {
        return mBitmapRect != null ? mBitmapRect.left : 0;
    }

    public float getScrollTop() {
        return mBitmapRect != null ? mBitmapRect.top : 0;
    }

    private void fling(int velocityX, int velocityY) {
        int left, startX, maxX, maxY, startY;
        left = (int) -getScrollLeft();
        startX = left;
        // Limits span the whole int range and overscroll is zero, so the scroller never clamps the
        // travel itself.
        maxX = Integer.MAX_VALUE;
        startY = (int) -getScrollTop();
        maxY = Integer.MAX_VALUE;

        mScroller.abortAnimation();
        mScroller.fling(startX, startY, velocityX, velocityY, Integer.MIN_VALUE,
                maxX, Integer.MIN_VALUE, maxY, 0, 0);
    }

    private boolean handleFling2(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        if (!mScrollEnabled) {
            return false;
        }

        if (mScaleDetector.isInProgress() || isScaling()) {
            return false;
        }

        float dX = e2.getX() - e1.getX();
        float dY = e2.getY() - e1.getY();
        float px = velocityX / mMaxVel;
        float py = velocityY / mMaxVel;

        float pms = (dX + dY)
                / (velocityX + velocityY);

        if (Math.abs(velocityX) > 10 || Math.abs(velocityY) > 10) {
            int maxDisX = mThisWidth * 2;
            int maxDisY = mThisHeight * 2;

            maxDisX += dX * pms;
            maxDisY += dY * pms;
            if (mBitmapRect != null) {
                maxDisX = (int) Math.min(mBitmapRect.width() * 2 - mThisWidth,
                        maxDisX);
                maxDisY = (int) Math.min(mBitmapRect.height() * 2 - mThisHeight,
                        maxDisY);
            }

            float disX = maxDisX * px;
            disX += dX / 2;
            float disY = maxDisY * py;
            disY += dY / 2;

            double durationMs = 80
                    + mMaxVel * pms / 2 + (Math.abs(disX) + Math.abs(disY)) / 2
                            * 0.3f;
            scrollBy(disX, disY, durationMs);
            return true;
        }

        return false;
    }

    public void stopScrollAnimation() {
        if (mHandler != null) {
            // A null token removes every pending item on mHandler, including the reposting
            // Runnable from scrollTo; nothing is stopped while mHandler is null.
            mHandler.removeCallbacksAndMessages(null);
            mScroller.abortAnimation();
        }
    }
}
