/*
 * Extends a pager with a page animation, a simpler page-change callback, and a touch filter that
 * can stop horizontal drags in one or both directions from reaching the pager. On each intercept
 * call an optional listener chooses which directions to hold back. On a held-back move the pager's
 * drag start is moved to the finger and false is returned, so the child keeps the gesture.
 * Pointer-tracking fields persist across calls: they are set on down, switched when a second
 * pointer lifts, and cleared to -1 on up or cancel.
 */
package me.imid.fuubo.ui.imageviewer;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageViewPager extends ViewPager {

    /**
     * X of the tracked pointer, updated on down, on a pointer switch and on each held-back move;
     * later moves compare against it to find the drag direction.
     */
    private float mLastMotionX;
    /**
     * Id of the tracked pointer, or -1 after up or cancel, which turns off the direction check on
     * moves.
     */
    private int mActivePointerId;
    private OnInterceptTouchListener mListener;
    private OnPagerChangeListener mPagerChangedListener;

    /**
     * Raw screen coordinates of the last down seen while the listener returned a type other than
     * NONE; passed back to the listener on every intercept call.
     */
    private float mActivatedX;
    private float mActivatedY;

    public ImageViewPager(Context context) {
        super(context);
        initialize();
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Only a page whose position is in [0, 1) is animated; any other page is reset to
                // neutral values. Example: position 0.5 on a 1000 px wide page gives translation
                // -500, alpha 0.5 and scale 1 - 0.15 = 0.85.
                if (position < 0 || position >= 1) {
                    page.setTranslationX(0);
                    page.setAlpha(1);
                    page.setScaleX(1);
                    page.setScaleY(1);
                } else {
                    page.setTranslationX(-position * page.getWidth());
                    page.setAlpha(Math.max(0, 1 - position));
                    float scale = Math.max(0, 1 - 0.3f * position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            }
        });
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mPagerChangedListener != null) {
                    mPagerChangedListener.onPagerScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mPagerChangedListener != null) {
                    mPagerChangedListener.onPagerSelecting(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mPagerChangedListener != null) {
                    // On reaching idle, the settled current item is reported before the state
                    // change itself.
                    if (state == SCROLL_STATE_IDLE) {
                        mPagerChangedListener.onPagerSelected(getCurrentItem());
                    }
                    mPagerChangedListener.onPagerScrollStateChanged(state);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        InterceptType type = InterceptType.NONE;
        if (mListener != null) {
            // Called for every event, including down, so on a down event the listener still gets
            // the coordinates stored earlier, since they are only updated below.
            type = mListener.onTouchIntercept(ev, mActivatedX, mActivatedY);
        }
        boolean top = false;
        boolean bottom = false;
        boolean intercept = false;

        // NONE skips all pointer tracking here and returns the superclass decision unchanged.
        if (type.equals(InterceptType.NONE)) {
            intercept = super.onInterceptTouchEvent(ev);
        } else {
            // LEFT or BOTH sets top, which holds back rightward moves; RIGHT or BOTH sets bottom,
            // which holds back leftward moves.
            top = (type.equals(InterceptType.BOTH) || type.equals(InterceptType.LEFT));
            bottom = (type.equals(InterceptType.BOTH) || type.equals(InterceptType.RIGHT));
            final int action = ev.getAction();
            switch (action & MotionEventCompat.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mLastMotionX = ev.getX();
                    mActivatedX = ev.getRawX();
                    mActivatedY = ev.getRawY();
                    mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    final int actionIndex = MotionEventCompat.getActionIndex(ev);
                    final int pointerId = MotionEventCompat.getPointerId(ev, actionIndex);

                    //A pointer you were tracking might have gone up...
                    if (pointerId == mActivePointerId) {
                        //.. in which case, we need to close our tracking of it
                        //and re-reference some other pointer
                        final int newActionIndex = actionIndex == 0 ? 1 : 0;
                        // With two pointers, lifting index 0 moves tracking to index 1, and
                        // lifting any other index moves it to index 0.
                        mLastMotionX = MotionEventCompat.getX(ev, newActionIndex);
                        mActivePointerId = MotionEventCompat.getPointerId(ev, newActionIndex);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (top || bottom) {
                        //The active pointer is -1 after ACTION_UP or ACTION_CANCEL
                        if (mActivePointerId != -1) {
                            final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                            final float x = MotionEventCompat.getX(ev, activePointerIndex);
                            if (top && bottom) {
                                mLastMotionX = x;
                                setInitialMotionX(x);
                                // Moving the pager's drag start to the current x means the pager
                                // measures any later drag from here, not from the down point.
                                // Returning false leaves the event with the child.
                                return false;
                            } else {
                                // Example for LEFT: with last x 100, a new x of 140 stores 140 and
                                // returns false; a new x of 90 falls through to the superclass.
                                if (top && x > mLastMotionX) {
                                    mLastMotionX = x;
                                    setInitialMotionX(x);
                                    return false;
                                }
                                // Mirror case for RIGHT: a move to a smaller x is held back, a
                                // larger x goes on to the superclass.
                                if (bottom && x < mLastMotionX) {
                                    mLastMotionX = x;
                                    setInitialMotionX(x);
                                    return false;
                                }
                            }
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    //We're done interacting, go ahead and reset
                    mActivePointerId = -1;
                    break;
            }
            // Down, pointer up, up, cancel and moves that are not held back all reach the
            // superclass here.
            intercept = super.onInterceptTouchEvent(ev);
        }
        return intercept;

    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        mListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        this.mPagerChangedListener = listener;
    }

    public OnPagerChangeListener getOnPagerChangeListener() {
        return mPagerChangedListener;
    }

    /**
     * Returns which drag directions to hold back for this event; x and y are the stored raw down
     * coordinates.
     */
    public interface OnInterceptTouchListener {
        InterceptType onTouchIntercept(MotionEvent event, float x, float y);
    }

    /**
     * onPagerSelecting fires when a page is selected, while onPagerSelected fires with the current
     * item once scrolling goes idle.
     */
    public interface OnPagerChangeListener {
        void onPagerScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPagerSelecting(int position);
        void onPagerSelected(int position);
        void onPagerScrollStateChanged(int state);
    }

    /**
     * NONE leaves interception to the pager; LEFT, RIGHT and BOTH turn on the direction checks in
     * onInterceptTouchEvent.
     */
    public enum InterceptType {
        NONE, LEFT, RIGHT, BOTH
    }

    /**
     * This override and the two below only call the superclass and add no behaviour.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
