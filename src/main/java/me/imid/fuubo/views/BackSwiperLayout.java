/*
 * Layout that closes the hosting activity when the user swipes right from the left third of the
 * screen. onInterceptTouchEvent records the down position, starts a VelocityTracker and claims the
 * gesture once the finger moves right past the touch slop. onTouchEvent then slides and fades the
 * window content with the finger, and on release either finishes the activity or animates the
 * content back. The moved view is the window's decor view, or its android.R.id.content child
 * before Honeycomb. The gesture can be switched off with setEnableGesture; its starting value
 * comes from a stored boolean preference that defaults to true.
 */
package me.imid.fuubo.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import me.imid.fuubo.app.AppData;

import unnamed.PrefsHelper;

public class BackSwiperLayout extends RelativeLayout {

    /**
     * Current drag distance in pixels. It is added to each event's x in onTouchEvent and reset to
     * 0 on release.
     */
    private float offsetX;
    /**
     * Raw screen x of the down event. Every drag distance is measured from this point.
     */
    private float startX;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private View contentView;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animDuration;

    private boolean gestureEnabled = true;

    public BackSwiperLayout(Context context) {
        this(context, null);
    }

    /**
     * The context must be an Activity, because it is cast to one to reach its window.
     */
    public BackSwiperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (contentView == null) {
            contentView = ((Activity) getContext()).getWindow().getDecorView();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                contentView = contentView.findViewById(android.R.id.content);
            }
        }
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Both fling bounds are twice the system values, so a flick must be twice the usual
        // minimum speed to finish the activity.
        minFlingVelocity = 2 * configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = 2 * configuration.getScaledMaximumFlingVelocity();
        animDuration = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        setEnableGesture(PrefsHelper.getBoolean(AppData.getString(2131427376), true));
    }

    /**
     * Raw coordinates are used because the content view itself is being translated. Example: with
     * a 720 px wide content view and a slop of 16, a down at x=200 followed by a move to x=220 is
     * intercepted (20 > 16 and 200 < 240), while a down at x=300 never is.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (gestureEnabled) {
            float x = ev.getRawX();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.startX = x;
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // This releases the tracker for gestures that ended before anything was
                    // intercepted.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    velocityTracker.addMovement(ev);
                    if ((x - startX > touchSlop) && (startX < contentView.getWidth() / 3)) {
                        intercept = true;
                    }
                    break;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // Each event's x is shifted by the current drag offset before it is handled.
        event.offsetLocation(offsetX, 0);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    float x = event.getRawX();
                    float distance = x - startX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();

                    // Velocity is in pixels per second because of computeCurrentVelocity(1000),
                    // and it must be positive (rightward) to fall within the bounds. Example: on a
                    // 720 px layout, a release 400 px right of the start finishes the activity
                    // (400 > 360); a release 200 px right at 100 px/s animates the content back.
                    boolean menuStatus = (distance > (getWidth() / 2))
                            || ((minFlingVelocity <= xVelocity) && (xVelocity <= maxFlingVelocity)
                            && (Math.abs(yVelocity) < Math.abs(xVelocity)));
                    if (menuStatus) {
                        ((Activity) getContext()).finish();
                    } else {
                        ViewPropertyAnimator.animate(contentView).
                                translationX(0).alpha(1).setDuration(animDuration);
                    }
                    // All drag state is reset here, so the next gesture starts from zero.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    offsetX = 0f;
                    startX = 0f;
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                float offset = event.getRawX() - startX;
                // Leftward or zero movement pins the content at rest and consumes the event.
                if (offset <= 0) {
                    ViewHelper.setTranslationX(contentView, 0);
                    ViewHelper.setAlpha(contentView, 1);
                    return result;
                }
                // Once the move passes the slop, the parent is told not to intercept the rest of
                // this gesture.
                if (Math.abs(offset) > touchSlop) {
                    dragging = true;
                    requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    offsetX = offset;
                    ViewHelper.setTranslationX(contentView, offset);
                    // Alpha is 1.2 at zero offset and drops by 1 across the full width. Example: a
                    // 360 px drag on a 720 px layout gives 1.2 - 0.5 = 0.7.
                    ViewHelper.setAlpha(contentView, 1 + 0.2f - offset / getWidth());
                    return result;
                }
                break;
            default:
                break;
        }
        // Down, up, cancel and sub-slop moves all reach RelativeLayout's own handling, and its
        // return value is used.
        result = super.onTouchEvent(event);
        return result;
    }

    public void setEnableGesture(boolean enableGesture) {
        this.gestureEnabled = enableGesture;
    }
}
