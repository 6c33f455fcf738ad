/*
 * A layout with the menu pinned at the left and a content view that slides horizontally between 0
 * and mMaxOffset to reveal it. Touches inside the content's hit rect (optionally narrowed to
 * mTouchAreaWidth) are intercepted either on a down while expanded or after a rightward drag
 * beyond mAnimatingOffset. While tracking, the content follows the finger. On release the velocity
 * is clamped and a fling runs frame by frame through FrameAnimationController until the position
 * leaves the range, then open() or close() snaps it and notifies the listener. mTracking,
 * mAnimating and mExpanded together decide how touches are routed.
 */
package me.imid.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import me.imid.common.R;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.FrameAnimationController;

/**
 * 侧边栏
 */
public class SideBar extends RelativeLayout {
    /**
     * Passed as the first argument to both removeMessages and requestAnimationFrame, so a new
     * fling replaces any pending one.
     */
    private static final int MILLIS_IN_FUTURE = 1000;
    /**
     * Negative values that moveContent tests before clamping. This one sets the content's left to
     * mMaxOffset.
     */
    private static final int MOVE_TO_LEFT_SIDE = -10001;
    /**
     * This one sets the content's left to 0.
     */
    private static final int MOVE_TO_RIGHT_SIDE = -10002;

    private int mContentId;
    private int mMenuId;

    private boolean mAnimating;
    private boolean mExpanded;
    private boolean mTracking;

    /**
     * Distance from the touch x to the content's left edge at the moment tracking begins, so the
     * content keeps the same offset under the finger.
     */
    private int mTouchDelta;

    private View mContent;
    private View mMenu;
    /**
     * Content left edge when fully open. It comes from the maxoffset attribute, truncated to int,
     * and is 0 if the attribute is missing.
     */
    private int mMaxOffset;

    /**
     * Reused on each touch event so interception allocates no Rect.
     */
    private final Rect mFrame = new Rect();
    private VelocityTracker mVelocityTracker;
    private Drawable mShadow;

    /**
     * Fling speed in pixels per second, used by AnimationRunnable to step the position.
     */
    private float mAnimatedVelocity;
    /**
     * Float position advanced by AnimationRunnable, so fractional steps accumulate rather than
     * being lost to int truncation.
     */
    private float mAnimationPosition;

    private int mVelocityUnits;
    private float mDownX;

    /**
     * 0 leaves the whole content hit rect touchable; any other value keeps only a strip that wide
     * starting at the content's left edge.
     */
    private int mTouchAreaWidth;

    /**
     * Bounds used to clamp the magnitude of the release velocity in onTouchEvent.
     */
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    /**
     * Rightward drag distance, in pixels, that must be exceeded before a move is intercepted.
     */
    private int mAnimatingOffset;

    private SideBarStateListener mSideBarStateListener;

    public static interface SideBarStateListener{
        void onClose();

        void onOpen();

        void onAnimating();
    }

    public void setTouchAreaWidth(int touchAreaWidth){
        mTouchAreaWidth = touchAreaWidth;
    }

    public SideBar(Context context){
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs){
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SideBar);

        int contentId = ta.getResourceId(R.styleable.SideBar_content, 0);
        if (contentId == 0){
            throw new IllegalArgumentException("The content attribute is required and "
                    + "must refer to a valid child.");
        }

        int menuId = ta.getResourceId(R.styleable.SideBar_menu, 0);
        if (menuId == 0){
            throw new IllegalArgumentException("The menuId attribute is required and "
                    + "must refer to a valid child.");
        }

        float offset = ta.getDimension(R.styleable.SideBar_maxoffset, 0f);

        ta.recycle();

        mContentId = contentId;
        mMenuId = menuId;
        mMaxOffset = (int) offset;

        mShadow = getResources().getDrawable(R.drawable.sidebar_shadow);

        mMaximumVelocity = CommonUtils.convertDimenToPix(700);
        mMinimumVelocity = CommonUtils.convertDimenToPix(400);
        mVelocityUnits = CommonUtils.convertDimenToPix(1000);

        mAnimatingOffset = CommonUtils.convertDimenToPix(10f);
    }

    @Override
    protected void onFinishInflate() {
        // The child IDs are resolved only after inflation, because the children do not exist when
        // the constructor runs.
        mMenu = findViewById(mMenuId);
        if (mMenu == null){
            throw new IllegalArgumentException("The menu attribute is must refer to an existing child.");
        }

        mContent = findViewById(mContentId);
        if (mContent == null){
            throw new IllegalArgumentException("The content attribute is must refer to an existing child.");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The content is drawn again after all children, so it always covers the menu whatever the
        // child order. The shadow is then placed on its left edge.
        super.dispatchDraw(canvas);

        final View content = mContent;
        final Drawable shadow = mShadow;
        final long drawingTime = this.getDrawingTime();
        drawChild(canvas, content, drawingTime);

        // The shadow ends at the content's left edge. For example, a left of 200 and a 20 px
        // shadow give x from 180 to 200.
        shadow.setBounds(content.getLeft() - shadow.getIntrinsicWidth(), 0,
                content.getLeft(), content.getBottom());
        shadow.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View content = mContent;
        final View menu = mMenu;

        // The content keeps the left edge set by offsetLeftAndRight, so a layout pass does not
        // undo the slide. The menu stays fixed at the origin.
        final int contentLeft = content.getLeft();
        content.layout(contentLeft, 0, contentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;

        // No new gesture is intercepted while a fling or open animation runs.
        if (!mAnimating){
            final int action = ev.getAction();
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();

            final Rect frame = mFrame;
            final View content = mContent;

            content.getHitRect(frame);

            if (mTouchAreaWidth != 0){
                frame.right = frame.left + mTouchAreaWidth;
            }

            // Touches outside the content area go to the children untouched.
            if (!frame.contains(x, y)){
                return false;
            } else {
                // mDownX is recorded on every down. When expanded, the down is intercepted
                // immediately, so the exposed content can be dragged closed and taps on it do not
                // reach its children.
                if (action == MotionEvent.ACTION_DOWN){
                    mDownX = ev.getX();
                    if (mExpanded){
                        mTracking = true;

                        int contentLeft = content.getLeft();
                        mTouchDelta = x - contentLeft;
                        prepareTracking(contentLeft);
                        mVelocityTracker.addMovement(ev);
                        intercept = true;
                        return intercept;
                    }
                }

                // A move is intercepted only after it travels more than mAnimatingOffset to the
                // right of the down point. Leftward or shorter moves stay with the children.
                if (action == MotionEvent.ACTION_MOVE){
                    float xOffset = ev.getX() - mDownX;
                    if (xOffset > mAnimatingOffset){
                        mTracking = true;

                        int contentLeft = content.getLeft();
                        mTouchDelta = x - contentLeft;
                        prepareTracking(contentLeft);
                        mVelocityTracker.addMovement(ev);
                        intercept = true;
                    }

                }
            }
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The release velocity is clamped in magnitude while keeping its sign. With a maximum of
        // 700 and a minimum of 400: 900 becomes 700, 100 becomes 400, -50 becomes -400, and 0
        // becomes -400, so a release with no motion closes the bar.
        float vel;
        if (mTracking){
            mVelocityTracker.addMovement(event);
            final int x = (int) event.getX();
            switch (event.getAction()){
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is measured in pixels per mVelocityUnits milliseconds.
                    velocityTracker.computeCurrentVelocity(mVelocityUnits);
                    vel = velocityTracker.getXVelocity();

                    if (vel > 0){
                        if (vel > mMaximumVelocity){
                            vel = mMaximumVelocity;
                        }
                        if (vel < mMinimumVelocity){
                            vel = mMinimumVelocity;
                        }
                    } else {
                        if (vel < -mMaximumVelocity){
                            vel = -mMaximumVelocity;
                        }
                        if (vel > -mMinimumVelocity){
                            vel = -mMinimumVelocity;
                        }
                    }

                    float velocity = vel;
                    final int cLeft = mContent.getLeft();
                    performFling(cLeft, velocity);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Subtracting mTouchDelta keeps the content edge at the same distance from the
                    // finger as when tracking started.
                    moveContent(x - mTouchDelta);
                    break;
            }
        }

        // Events are consumed while tracking or animating so they do not fall through to the
        // default handling.
        return mTracking || mAnimating || super.onTouchEvent(event);
    }

    /**
     * Moves the content by a delta from its current left edge. The sentinels snap it to an end;
     * any other position is clamped to 0..mMaxOffset. For example, with mMaxOffset 300 and left
     * 100, position 350 gives an offset of 200 (left becomes 300), and position -20 gives -100
     * (left becomes 0).
     */
    private void moveContent(final int position){
        final View content = mContent;
        int left = content.getLeft();

        if (position == MOVE_TO_LEFT_SIDE){
            content.offsetLeftAndRight(mMaxOffset - left);
            invalidate();
        } else if (position == MOVE_TO_RIGHT_SIDE){
            content.offsetLeftAndRight(- left);
            invalidate();
        } else {
            int offset = position - left;

            if (position <= 0){
                offset = -left;
            } else if (position >= mMaxOffset){
                offset = -left + mMaxOffset;
            }

            content.offsetLeftAndRight(offset);
            invalidate();
        }
    }

    /**
     * Notifies onAnimating and obtains a fresh VelocityTracker. When opening, the content is
     * placed at 0, mAnimating is set and pending frames are dropped. When already expanded, any
     * running animation is cancelled and the content is moved to position, which callers pass as
     * its current left, so there is no jump.
     */
    private void prepareTracking(final int position){
        if (mSideBarStateListener !=null){
            mSideBarStateListener.onAnimating();
        }

        mTracking = true;
        mVelocityTracker = VelocityTracker.obtain();
        boolean opening = !mExpanded;

        if (opening){
            mAnimatedVelocity = mMaximumVelocity;
            mAnimationPosition = 0;
            moveContent((int) mAnimationPosition);
            mAnimating = true;
            FrameAnimationController.removeMessages(MILLIS_IN_FUTURE);
        } else {
            if (mAnimating){
                mAnimating = false;
                FrameAnimationController.removeMessages(MILLIS_IN_FUTURE);
            }
            moveContent(position);
        }
    }

    /**
     * The tracker is recycled and cleared, so a later prepareTracking starts with a new one.
     */
    private void stopTracking(){
        mTracking = false;

        if (null != mVelocityTracker){
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The fling starts from the content's current left with the clamped velocity. Pending frames
     * are dropped before the new runnable is queued, so only one animation chain runs. Tracking
     * then ends.
     */
    private void performFling(final int position, final float velocity){
        mAnimationPosition = position;
        mAnimatedVelocity = velocity;

        mAnimating = true;
        FrameAnimationController.removeMessages(MILLIS_IN_FUTURE);
        FrameAnimationController.requestAnimationFrame(MILLIS_IN_FUTURE, new AnimationRunnable());

        stopTracking();
    }

    /**
     * Always snaps the content to 0. The listener and flags change only when the bar was expanded,
     * so repeated calls notify once.
     */
    public void close(){
        moveContent(MOVE_TO_RIGHT_SIDE);
        requestLayout();

        if (mExpanded){
            if (mSideBarStateListener != null){
                mSideBarStateListener.onClose();
            }

            mAnimating = false;
            mExpanded = false;
        }
    }

    /**
     * Always snaps the content to mMaxOffset. The listener and flags change only when the bar was
     * collapsed.
     */
    public void open(){
        moveContent(MOVE_TO_LEFT_SIDE);
        requestLayout();

        if (!mExpanded){
            if (mSideBarStateListener != null){
                mSideBarStateListener.onOpen();
            }

            mAnimating = false;
            mExpanded = true;
        }
    }

    public void setSideBarStateListener(SideBarStateListener sideBarStateListener){
        mSideBarStateListener = sideBarStateListener;
    }

    /**
     * On each frame the position is checked against the bounds. Past mMaxOffset it opens, below 0
     * it closes, and otherwise it steps forward. At 700 px/s a step is 11.2 px, so going from 100
     * to past 300 takes 18 frames. After a snap, one more frame is still requested; that run sees
     * mAnimating false and ends the chain.
     */
    private final class AnimationRunnable implements Runnable{
        @Override
        public void run() {
            if (mAnimating) {
                if (mAnimationPosition > mMaxOffset){
                    mAnimating = false;
                    SideBar.this.open();
                } else if (mAnimationPosition < 0){
                    mAnimating = false;
                    SideBar.this.close();
                } else {
                    // advance by one 16ms frame at the current velocity (px per second)
                    mAnimationPosition += mAnimatedVelocity * 16.0F / 1000.0F;

                    SideBar.this.moveContent((int) mAnimationPosition);
                }

                FrameAnimationController.requestAnimationFrame(this);
            }
        }
    }
}
