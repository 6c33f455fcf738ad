/*
 * A RelativeLayout that opens and closes by animating its own height between zero and its full
 * measured height. The height is driven by a scale factor from 0 to 1, set through setScale. The
 * animators target the property named scale. animateOpen and animateClose store the latest request
 * in mPendingOpened; when a running animation ends, it starts the opposite one if the request
 * changed meanwhile. An optional child view is added when opening starts and removed once closed,
 * and a listener hears each of these stages.
 */
package me.imid.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import me.imid.common.R;

public class SmartDrawer extends RelativeLayout {
    /**
     * Fraction of the full height currently applied; 1 means fully open, and onMeasure only
     * records the full height at this value.
     */
    protected float mScale = 1.0f;
    private View mChildView;
    private float mOriginHeight = -1;
    /**
     * mOpened is the state the last started animation or close() moved to, mPendingOpened is the
     * latest request checked when an animation ends, mCloseAfterValidMeasure defers an initial
     * close until a real height is measured, and mAnimating stops a second animator from starting.
     */
    private boolean mOpened = true, mPendingOpened, mCloseAfterValidMeasure = false, mAnimating;
    /**
     * RelativeLayout rule verb added to the child view's layout params when it is attached; -1
     * means no rule.
     */
    private int mChildRule = -1;
    private long mDuration;
    private SmartDrawerListener mSmartDrawerListener;

    public SmartDrawer(Context context) {
        this(context, null);
    }

    public SmartDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SmartDrawer);
        // Defaults to -1, and onMeasure overwrites it whenever the scale is 1.
        mOriginHeight = a.getDimension(R.styleable.SmartDrawer_init_height,
                -1);
        mOpened = a.getBoolean(R.styleable.SmartDrawer_init_open, true);
        int childViewResId = a.getResourceId(R.styleable.SmartDrawer_childview, -1);
        if (childViewResId != -1) {
            // Inflated without a parent, so it stays detached until onOpen adds it.
            mChildView = inflate(context, childViewResId, null);
        }
        // close() writes to getLayoutParams(), which this view does not have yet inside its
        // constructor, so a closed start is deferred to the first measure that yields a nonzero
        // height.
        if (!mOpened) {
            mCloseAfterValidMeasure = true;
        }
        a.recycle();

        mDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
    }

    public void setChildRule(int rule) {
        mChildRule = rule;
    }

    public void setOriginHeight(float height) {
        this.mOriginHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // At a partial scale the measured height is the shrunken one; recording it would shrink
        // later animations, for example a 300 px drawer measured at scale 0.5 would remember 150.
        if (mScale == 1.0f) {
            mOriginHeight = getMeasuredHeight();
            // A zero height before the first real layout would make the deferred close
            // meaningless, so it waits for a nonzero measure.
            if (mOriginHeight != 0 && mCloseAfterValidMeasure) {
                mCloseAfterValidMeasure = false;
                close();
            }
        }
    }

    public View getChildView() {
        return mChildView;
    }

    public void animateOpen() {
        if (!mOpened) {
            // Recorded even while an animation runs, so that animation's end callback can reverse
            // direction.
            mPendingOpened = true;
            if (!mAnimating) {
                mOpened = true;
                // With one value the animator starts from the current scale, so an open that
                // follows a half-finished close resumes from there.
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scale", 1f);
                mAnimating = true;
                animator.setDuration(mDuration);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        onOpen();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAnimating = false;
                        // A close requested during this open leaves mPendingOpened false, so the
                        // drawer closes right away and onOpened is skipped.
                        if (mPendingOpened != mOpened) {
                            animateClose();
                        } else {
                            if (mSmartDrawerListener != null) {
                                mSmartDrawerListener.onOpened();
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    public void animateClose() {
        if (mOpened) {
            mPendingOpened = false;
            if (!mAnimating) {
                mOpened = false;
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scale", 1f, 0f);
                mAnimating = true;
                animator.setDuration(mDuration);
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (mSmartDrawerListener != null) {
                            mSmartDrawerListener.onClose();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        mAnimating = false;
                        // Mirror of the open case: an open requested mid-close starts animateOpen
                        // instead of reporting onClosed.
                        if (mPendingOpened != mOpened) {
                            animateOpen();
                        } else {
                            onClosed();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    /**
     * Closes instantly with no animation; the height becomes mOriginHeight times 0, which is 0.
     */
    public void close() {
        setScale(0f);
        mOpened = false;
        onClosed();
    }

    protected void setScale(float scale) {
        mScale = scale;
        // Truncated to whole pixels, for example 300 × 0.45 = 135.0 gives 135, and 301 × 0.5 =
        // 150.5 gives 150.
        int scaleHeight = (int) (mOriginHeight * mScale);
        getLayoutParams().height = scaleHeight;
        requestLayout();
    }

    protected float getScale() {
        return mScale;
    }

    private void onOpen() {
        if (mSmartDrawerListener != null) {
            mSmartDrawerListener.onOpen();
        }
        // The parent check keeps a repeated open from adding the child twice, which addView would
        // reject.
        if (mChildView != null && mChildView.getParent() == null) {
            addView(mChildView);
            LayoutParams layoutParams = (LayoutParams) mChildView.getLayoutParams();
            if (mChildRule != -1) {
               layoutParams.addRule(mChildRule);
            }
        }
    }

    private void onClosed() {
        if (mSmartDrawerListener != null) {
            mSmartDrawerListener.onClosed();
        }
        if (mChildView != null && mChildView.getParent() != null) {
            removeView(mChildView);
        }
    }

    public void setSmartDrawerListener(SmartDrawerListener listener) {
        this.mSmartDrawerListener = listener;
    }


    /**
     * onOpen fires when the open animation starts and onOpened when it ends unreversed; onClose
     * fires when closing starts and onClosed after it ends or after close().
     */
    public static interface SmartDrawerListener {
        public void onOpen();
        public void onClose();
        public void onOpened();
        public void onClosed();
    }
}
