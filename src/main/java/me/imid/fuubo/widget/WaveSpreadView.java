/*
 * Draws concentric circles around a set centre. They grow one pixel per tick and fade as they
 * grow, and they are staggered so they appear one after another. Callers set the radii, count,
 * colour, centre and tick delay, then call startSpread, which builds the paint and the circle list
 * and starts RefreshRunnable. The runnable changes the circles and reposts itself on the view
 * every mDuration milliseconds. stopSpread starts an alpha animation to 0 and sets the view GONE.
 */
package me.imid.fuubo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Circles spreading out from a center point
 */

public class WaveSpreadView extends View {
    private Paint mPaint;
    /**
     * Starts empty, so before startSpread onDraw draws nothing and never touches mPaint while it
     * is still null.
     */
    private ArrayList<Circle> mCircleList = new ArrayList<>();
    private int mMinRadius = 0;
    /**
     * A circle resets when its integer radius equals this value exactly.
     */
    private float mMaxRadius = 200;
    private float mXcoordinate = 0;
    private float mYcoordinate = 0;
    /**
     * The delay in milliseconds between ticks, not the time for a whole spread. Growing from 0 to
     * 200 takes 200 ticks.
     */
    private int mDuration = 500;
    private int mCircleCount = 3;
    /**
     * Set by initValues. It is also the negative radius that a reset circle restarts from.
     */
    private int mInterval;
    private Runnable mRefreshRunnable;
    private int mColor = 0xffffffff;    //波纹颜色

    public WaveSpreadView(Context context) {
        super(context);
    }

    public WaveSpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveSpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WaveSpreadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Circle circle : mCircleList) {
            // Circles with a radius of 0 or less are still waiting to appear, so they are skipped.
            if (circle.getRadius() > 0) {
                // All circles share one paint, so its alpha is set again for each circle.
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(mXcoordinate, mYcoordinate, circle.getRadius(), mPaint);
            }
        }
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
    }

    private void initValues() {
        mRefreshRunnable = new RefreshRunnable(this);

        mCircleList = new ArrayList<>();

        // Sets the spacing between circles. With the defaults, (200 - 0) / (3 - 1) = 100, so the
        // circles start at 0, -100 and -200 and appear one after another. A single circle waits
        // the whole span.
        mInterval = (int) (mMaxRadius - mMinRadius) / Math.max(mCircleCount - 1, 1);
        for (int i = 0; i < mCircleCount; i++) {
            // Each circle starts at alpha 140, the top of the fade range. mMinRadius affects only
            // the spacing, and every circle starts at 0 or below.
            mCircleList.add(new Circle(0 - mInterval * i, 140));
        }
    }

    /**
     * Reads the current radii, count and colour, so the setters must be called first. Each call
     * rebuilds the paint and circles, stops the previous run and then runs the first step at once.
     */
    public void startSpread() {
        // Removed before initValues replaces mRefreshRunnable, because after that the old instance
        // could no longer be removed.
        removeCallbacks(mRefreshRunnable);
        initPaint();
        initValues();
        // The first tick runs synchronously on the calling thread, and later ticks are posted to
        // the view.
        mRefreshRunnable.run();

    }

    public void stopSpread() {
        this.animate().alpha(0f).start();
        this.setVisibility(View.GONE);
    }

    /**
     * The radius, count and colour setters take effect on the next startSpread, which reads them.
     */
    public void setMinRadius(int minRadius) {
        this.mMinRadius = minRadius;
    }

    public void setMaxRadius(int maxRadius) {
        this.mMaxRadius = maxRadius;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public void setCircleCount(int count) {
        this.mCircleCount = count;
    }

    /**
     * The centre is read on every draw, so a change applies from the next frame.
     */
    public void setCenter(float x, float y) {
        this.mXcoordinate = x;
        this.mYcoordinate = y;
    }

    /**
     * RefreshRunnable reads this each time it reposts, so a change applies from the next tick.
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    /**
     * Holds the radius and alpha of one ring. A negative radius is a delay before the ring
     * appears.
     */
    static class Circle {
        private int radius;
        private int alpha;

        public Circle(int radius, int alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }

    static class RefreshRunnable implements Runnable {
        private WeakReference<WaveSpreadView> viewWeakReference;
        int radius;

        RefreshRunnable(WaveSpreadView view) {
            this.viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            if (viewWeakReference == null || viewWeakReference.get() == null) {
                return;
            }
            WaveSpreadView view = viewWeakReference.get();
            for (Circle circle : view.mCircleList) {
                radius = circle.getRadius();
                // The int radius is compared with the float max. At the max, the circle jumps back
                // to -mInterval with alpha 0 and waits one gap's span before it reappears.
                if (radius == view.mMaxRadius) {
                    circle.setRadius(-view.mInterval);
                    circle.setAlpha(0);
                    continue;
                }

                circle.setRadius(radius + 1);
                //计算透明度，透明度随半径变大而变小
                //alpha范围0-140
                if (radius > 0) {
                    // Alpha uses the new radius. With max 200, radius 99 becomes 100, so alpha is
                    // (1 - 100/200) × 140 = 70. Alpha is left unchanged while the old radius is 0
                    // or less, so a reset circle shows at radius 1 with alpha 0 and gets its value
                    // on the next tick.
                    circle.setAlpha((int) ((1 - (radius + 1) / view.mMaxRadius) * 140));
                }
            }
            viewWeakReference.get().invalidate();
            // Reposts on the view, so ticks keep running as long as the view can be reached.
            viewWeakReference.get().postDelayed(this, view.mDuration);
        }
    }
}
