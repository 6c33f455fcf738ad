/*
 * Draws a floating action button that, when pressed, grows into a larger panel with two extra
 * targets and reports which target the finger is released on. Touch events go through
 * computePosition to pick BTN_CONTROL, BTN1 or BTN2, and setSelectedPosition swaps the panel
 * bitmap. The expand and contract animator sets drive one scale and two rotation properties
 * through the public setters, and each setter calls invalidate so that onDraw repaints. Flags set
 * by the touch handler and the animator callbacks decide which bitmaps onDraw paints, and every
 * drawing offset adds FAP_OVERSHOT so the overshooting scale stays inside the view.
 */
package me.imid.fuubo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.LayerUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.utils.image.ImageUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.utils.NotificationUtils;

import moe.melrivio.support.utils.memory.leak.anti.UIMemoryRecycler;

/**
 * 悬浮操作面板
 */
public class FloatActionPanel extends View {

    /**
     * Subtracted from the expanded bitmap size in onMeasure, and added back in getBaseline.
     */
    private final int FAP_PADDING = (int) AppData.getResources().getDimension(R.dimen.fap_padding);

    /**
     * Margin added to every drawing offset and to the measured size, so that the scale overshoot
     * has room; it also sets the expand interpolator's tension.
     */
    private final float FAP_OVERSHOT = AppData.getResources().getDimension(R.dimen.fap_overshot);

    private final int SCALE_ANIMATION_DURATION = 500;

    private final int INACTIVE_ROTATE_ANIMATION_DURATION = 350;

    private final int CANCEL_ROTATE_ANIMATION_DURATION = 300;

    /**
     * End angle in degrees of the collapsed icon's rotation; it is multiplied by mRotateInactive,
     * which runs from 0 to 1.
     */
    private final int INACTIVE_ROTATE = 315;

    /**
     * End angle in degrees of the cancel icon's rotation, scaled by mRotateCancel in the same way.
     */
    private final int CANCEL_ROTATE = 270;

    private Bitmap mBtn1;

    private Bitmap mBtn2;

    private Bitmap mExpanded;

    private Bitmap mInactiveNormal;

    private Bitmap mCancelNormal;

    private Bitmap mCancelPressed;

    /**
     * Panel bitmap that drawExpandBitmap paints; it is always one of mExpanded, mBtn1 or mBtn2,
     * chosen by setSelectedPosition.
     */
    private Bitmap mSelectedBitmap;

    private int mNormalSize;

    private int mExpandSize;

    private float mScale;

    private float mRotateInactive;

    private float mRotateCancel;

    /**
     * Starting scale for expansion, so that the panel begins at the collapsed icon's size.
     */
    private float mInitScale;

    private float mMaxScale = 1F;

    private float mInitRotate = 0F;

    /**
     * Upper bound of both rotation fractions; the rotation angles and alphas in drawNormalBitmap
     * assume this range of 0 to 1.
     */
    private float mMaxRotate = 1F;

    private Position mDownPosition;

    private Position mUpPosition;

    private Position mSelectedPosition;

    private FloatActionPanelListener mFloatActionPanelListener;

    private final Paint mPaint = new Paint();

    private final Paint mAlphaPaint = new Paint();

    private final Matrix mMatrix = new Matrix();

    /**
     * Set when the selection changes during a gesture; on ACTION_UP it makes the panel contract.
     */
    private boolean isPositionChange;

    /**
     * startContractAnimation runs only while this is true; a touch-down on the collapsed button
     * clears it and close() sets it.
     */
    private boolean isShouldContract;

    private boolean isExpand = false;

    private boolean isScaleAnimation = false;

    private boolean isRotateInactiveAnimation = false;

    private boolean isRotateCancelAnimation = false;

    /**
     * When true, onMeasure adds the transparent navigation bar height to the view's height.
     */
    private boolean isImmerseNavigationBar;

    public FloatActionPanel(Context context) {
        super(context);
    }

    /**
     * The night-mode branch reads different styleable indices than the day branch for the two
     * target bitmaps and the expanded panel; a missing resource id falls back to 0.
     */
    public FloatActionPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FloatActionPanel);
        if (AppData.isNightlyMode()){
            mBtn1 = ImageUtils.decodeBitmapFromResource(context, a.getResourceId(3, 0));
            mBtn2 = ImageUtils.decodeBitmapFromResource(context, a.getResourceId(5, 0));
            mExpanded = ImageUtils.decodeBitmapFromResource(context, a.getResourceId(1, 0));

        } else {
            mBtn1 = ImageUtils.decodeBitmapFromResource(context, a.getResourceId(2, 0));
            mBtn2 = ImageUtils.decodeBitmapFromResource(context, a.getResourceId(4, 0));
            mExpanded = ImageUtils.decodeBitmapFromResource(context, a.getResourceId(0, 0));
        }
        // Read before recycle(), because the TypedArray must not be used after it has been
        // returned.
        isImmerseNavigationBar = a.getBoolean(6, true);
        a.recycle();
        if (AppData.isNightlyMode()){
            mInactiveNormal = ImageUtils.decodeBitmapFromResource(context, R.mipmap.fap_inactive_normal_nightly);
            mCancelNormal = ImageUtils.decodeBitmapFromResource(context, R.mipmap.fap_cancel_normal_nightly);
            mCancelPressed = ImageUtils.decodeBitmapFromResource(context, R.mipmap.fap_cancel_pressed_nightly);
        } else {
            mInactiveNormal = ImageUtils.decodeBitmapFromResource(context, R.mipmap.fap_inactive_normal);
            mCancelNormal = ImageUtils.decodeBitmapFromResource(context, R.mipmap.fap_cancel_normal);
            mCancelPressed = ImageUtils.decodeBitmapFromResource(context, R.mipmap.fap_cancel_pressed);
        }
        init();
        // Sizes are derived only after every bitmap is decoded. Example: a 56px collapsed icon and
        // a 200px panel give a start scale of 0.28.
        mInitScale = (float) mInactiveNormal.getHeight() / mExpanded.getHeight();
        mNormalSize = mInactiveNormal.getWidth();
        mExpandSize = mExpanded.getWidth();
    }

    //初始化
    private void init() {
        // Resets the selection to the control area and clears both gesture flags; it also runs at
        // the end of each contraction.
        mSelectedBitmap = mExpanded;
        mSelectedPosition = Position.BTN_CONTROL;
        isPositionChange = false;
        isShouldContract = false;
    }

    /**
     * The panel is painted first, and only while it is scaling or expanded, so the small icon is
     * always drawn on top of it.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (isScaleAnimation) {
            drawExpandBitmap(canvas);
        } else if (isExpand) {
            drawExpandBitmap(canvas);
        }
        drawNormalBitmap(canvas);
    }

    //绘制普通Bitmap
    private void drawNormalBitmap(final Canvas canvas) {
        // While the collapsed icon rotates away, it fades as the fraction grows. Example: at 0.5
        // the alpha is 127 and the angle is 157.5 degrees about the panel centre.
        if (isRotateInactiveAnimation) {
            mAlphaPaint.setAlpha((int) (255F * (1F - mRotateInactive)));
            mMatrix.setTranslate((mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT);
            mMatrix.postRotate(INACTIVE_ROTATE * mRotateInactive, (mExpandSize / 2 + FAP_OVERSHOT), (mExpandSize / 2 + FAP_OVERSHOT));
            canvas.drawBitmap(mInactiveNormal, mMatrix, mAlphaPaint);
        }
        // The cancel icon does the reverse: it fades in from alpha 0 as it turns toward 270
        // degrees. It can overlap the inactive fade.
        if (isRotateCancelAnimation) {
            mAlphaPaint.setAlpha((int) (255 * mRotateCancel));
            mMatrix.setTranslate((mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT);
            mMatrix.postRotate(CANCEL_ROTATE * mRotateCancel, (mExpandSize / 2 + FAP_OVERSHOT), (mExpandSize / 2 + FAP_OVERSHOT));
            canvas.drawBitmap(mCancelNormal, mMatrix, mAlphaPaint);
        }
        // With no rotation running, the icon is static: when expanded, the pressed cancel icon
        // shows over the control area and the normal one over either target.
        if (!isRotateCancelAnimation && !isRotateInactiveAnimation) {
            mAlphaPaint.setAlpha(255);
            if (isExpand) {
                switch (mSelectedPosition) {
                    case BTN1:
                    case BTN2:
                        canvas.drawBitmap(mCancelNormal, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, mAlphaPaint);
                        break;
                    case BTN_CONTROL:
                    default:
                        canvas.drawBitmap(mCancelPressed, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, mAlphaPaint);
                }
            } else {
                canvas.drawBitmap(mInactiveNormal, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, (mExpandSize - mNormalSize) / 2 + FAP_OVERSHOT, mAlphaPaint);
            }
        }
    }

    //绘制展开Bitmap
    private void drawExpandBitmap(final Canvas canvas) {
        // Shifts the scaled bitmap so that it stays centred. Example: with mExpandSize 200 and
        // scale 0.5 the offset is 50, so the 100px image spans 50 to 150 plus the overshoot. The
        // offset goes negative while the scale overshoots past 1.
        float offsetX = mExpandSize / 2 * (mMaxScale - mScale);
        float offsetY = mExpandSize / 2 * (mMaxScale - mScale);
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(FAP_OVERSHOT + offsetX, FAP_OVERSHOT + offsetY);
        canvas.drawBitmap(mSelectedBitmap, mMatrix, mPaint);
    }

    //事件回调
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The coordinates are relative to the view's top-left corner, which is also the frame that
        // computePosition uses.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPosition = computePosition(x, y);
                // When collapsed, a press on either target area returns false, so the gesture is
                // not consumed, while a press on the control area starts expanding and claims the
                // gesture. isExpand is set at once, so moves act before the animation ends.
                if (!isExpand) {
                    isShouldContract = false;
                    switch (mDownPosition) {
                        case BTN1:
                            return false;
                        case BTN2:
                            return false;
                        case BTN_CONTROL:
                            setSelectedPosition(mDownPosition);
                            startExpandAnimation();
                            isExpand = true;
                            return true;
                    }
                } else {
                    // A press while already expanded marks the gesture to contract and then falls
                    // through to ACTION_MOVE to update the selection.
                    isShouldContract = true;
                }
                // 展开状态下继续更新选中位置
            case MotionEvent.ACTION_MOVE:
                if (isExpand) {
                    setSelectedPosition(computePosition(x, y));
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Release without any change of selection keeps a freshly expanded panel open;
                // dragging onto another area makes the release contract it.
                if (isPositionChange){
                    isShouldContract = true;
                }
                mUpPosition = computePosition(x, y);
                // When expanded, the listener fires for the area under the release point, then
                // contraction is attempted. Releasing over the control area fires nothing.
                if (isExpand) {
                    setSelectedPosition(mUpPosition);
                    switch (mSelectedPosition) {
                        case BTN1:
                            if (mFloatActionPanelListener != null) {
                                mFloatActionPanelListener.onBtn1Select();
                            }
                            break;
                        case BTN2:
                            if (mFloatActionPanelListener != null) {
                                mFloatActionPanelListener.onBtn2Select();
                            }
                    }
                    startContractAnimation();
                } else {
                    // When collapsed, a release over a target calls the listener but returns
                    // false.
                    switch (mUpPosition) {
                        case BTN1:
                            if (mFloatActionPanelListener != null) {
                                mFloatActionPanelListener.onBtn1Select();
                            }
                            return false;
                        case BTN2:
                            if (mFloatActionPanelListener != null) {
                                mFloatActionPanelListener.onBtn2Select();
                            }
                            return false;
                        case BTN_CONTROL:
                            return true;
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Width is the expanded bitmap minus FAP_PADDING plus the overshoot. Height adds the
     * navigation bar only when isImmerseNavigationBar is set, and it falls back to the application
     * context if getContext() is null.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isImmerseNavigationBar) {
            setMeasuredDimension(mExpanded.getWidth() - FAP_PADDING + (int) FAP_OVERSHOT,
                    mExpanded.getHeight() - FAP_PADDING + CommonUtils.getTransparentNavigationBarHeight(getContext() == null ? AppData.getContext() : getContext()) + (int) FAP_OVERSHOT);
        } else {
            setMeasuredDimension(mExpanded.getWidth() - FAP_PADDING + (int) FAP_OVERSHOT,
                    mExpanded.getHeight() - FAP_PADDING + (int) FAP_OVERSHOT);
        }
    }

    /**
     * Recycles every decoded bitmap when the view leaves the window, so drawing after reattachment
     * would use recycled bitmaps.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UIMemoryRecycler.safeRecycleBitmap(mInactiveNormal);
        UIMemoryRecycler.safeRecycleBitmap(mCancelNormal);
        UIMemoryRecycler.safeRecycleBitmap(mCancelPressed);
        UIMemoryRecycler.safeRecycleBitmap(mExpanded);
        UIMemoryRecycler.safeRecycleBitmap(mBtn1);
        UIMemoryRecycler.safeRecycleBitmap(mBtn2);
        UIMemoryRecycler.safeRecycleBitmap(mSelectedBitmap);
    }

    /**
     * Baseline is halfway down the measured height plus FAP_PADDING.
     */
    @Override
    public int getBaseline() {
        return (int) ((getMeasuredHeight() + FAP_PADDING) / 2F);
    }

    /**
     * Acts only on a real change: it vibrates if the preference allows (default on), records the
     * change for ACTION_UP, and picks the matching panel bitmap. The caller handles invalidation.
     */
    private void setSelectedPosition(Position position) {
        if (!position.equals(mSelectedPosition)) {
            if (PreferenceUtils.getPrefBoolean(AppData.getString(R.string.pref_key_vibrate_feedback), true)) {
                NotificationUtils.vibrate(15l);
            }
            isPositionChange = true;
            mSelectedPosition = position;
            switch (mSelectedPosition) {
                case BTN_CONTROL:
                    mSelectedBitmap = mExpanded;
                    break;
                case BTN1:
                    mSelectedBitmap = mBtn1;
                    break;
                case BTN2:
                    mSelectedBitmap = mBtn2;
                default:
                    break;
            }
        }
    }

    /**
     * Guarded by isScaleAnimation, which is set only in onAnimationStart. The property names must
     * match setScale, setRotateInactive and setRotateCancel, because ObjectAnimator finds those
     * setters by name.
     */
    private void startExpandAnimation() {
        if (!isScaleAnimation) {
            LayerUtils.setHardwareLayer(this, true);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this, "scale", mInitScale, mMaxScale);
            scaleAnimator.setDuration(SCALE_ANIMATION_DURATION);
            // Tension grows with the overshoot margin, so the bounce matches the room the view
            // leaves for it.
            scaleAnimator.setInterpolator(new OvershootInterpolator(FAP_OVERSHOT / 18F));
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    isScaleAnimation = false;
                    isExpand = true;
                    FloatActionPanel.this.invalidate();
                    // The hardware layer is turned on only for the length of the scale animation.
                    LayerUtils.setHardwareLayer(FloatActionPanel.this, false);
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    super.onAnimationStart(animation);
                    isScaleAnimation = true;
                }
            });

            ObjectAnimator rotateInactiveAnimator = ObjectAnimator.ofFloat(this, "rotateInactive", mInitRotate, mMaxRotate);
            rotateInactiveAnimator.setDuration(INACTIVE_ROTATE_ANIMATION_DURATION);
            rotateInactiveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    isRotateInactiveAnimation = false;
                    invalidate();
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    super.onAnimationStart(animation);
                    isRotateInactiveAnimation = true;
                }
            });

            ObjectAnimator rotateCancelAnimator = ObjectAnimator.ofFloat(this, "rotateCancel", mInitRotate, mMaxRotate);
            rotateCancelAnimator.setDuration(CANCEL_ROTATE_ANIMATION_DURATION);
            rotateCancelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    isRotateCancelAnimation = false;
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    super.onAnimationStart(animation);
                    isRotateCancelAnimation = true;
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleAnimator);
            animatorSet.play(rotateInactiveAnimator);
            // Scale and inactive rotation start together; the cancel rotation starts after a delay
            // of 50.
            animatorSet.play(rotateCancelAnimator).after(50);
            animatorSet.start();
        }
    }

    /**
     * Runs only when expanded and marked to contract. The single-value ofFloat calls animate from
     * the current getter values down to 0, so these getters must stay.
     */
    private void startContractAnimation() {
        if (isExpand && isShouldContract) {
            LayerUtils.setHardwareLayer(this, true);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(this, "scale", 0F);
            scaleAnimator.setDuration(SCALE_ANIMATION_DURATION);
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    isScaleAnimation = false;
                    isExpand = false;
                    FloatActionPanel.this.invalidate();
                    // init() runs only after the scale reaches 0, so the panel bitmap is not
                    // swapped back while it is still visible.
                    init();
                    LayerUtils.setHardwareLayer(FloatActionPanel.this, false);
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    super.onAnimationStart(animation);
                    isScaleAnimation = true;
                }
            });

            ObjectAnimator rotateInactiveAnimator = ObjectAnimator.ofFloat(this, "rotateInactive", mInitRotate);
            rotateInactiveAnimator.setDuration(INACTIVE_ROTATE_ANIMATION_DURATION);
            rotateInactiveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    isRotateInactiveAnimation = false;
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    super.onAnimationStart(animation);
                    isRotateInactiveAnimation = true;
                }
            });

            ObjectAnimator rotateCancelAnimator = ObjectAnimator.ofFloat(this, "rotateCancel", mInitRotate);
            rotateCancelAnimator.setDuration(CANCEL_ROTATE_ANIMATION_DURATION);
            rotateCancelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    isRotateCancelAnimation = false;
                }

                @Override
                public void onAnimationStart(final Animator animation) {
                    super.onAnimationStart(animation);
                    isRotateCancelAnimation = true;
                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleAnimator);
            // Both rotations are delayed by 150 so that the icon swap follows the start of the
            // shrink.
            animatorSet.play(rotateCancelAnimator).after(150);
            animatorSet.play(rotateInactiveAnimator).after(150);
            animatorSet.start();
        }
    }

    /**
     * Forces contraction from outside a gesture; it does nothing while collapsed.
     */
    public void close() {
        isShouldContract = true;
        startContractAnimation();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * The centred square of the collapsed icon counts as the control area; every other point is
     * split by angle between the two targets.
     */
    private Position computePosition(int x, int y) {
        Position position = Position.BTN_CONTROL;
        double angle;
        int inactiveBeginX = (mExpandSize - mNormalSize) / 2 + (int) (FAP_OVERSHOT);
        int inactiveEndX = (mExpandSize + mNormalSize) / 2 + (int) (FAP_OVERSHOT);
        int inactiveBeginY = (mExpandSize - mNormalSize) / 2 + (int) (FAP_OVERSHOT);
        int inactiveEndY = (mExpandSize + mNormalSize) / 2 + (int) (FAP_OVERSHOT);
        angle = computeAngle(x, y);
        if (x >= inactiveBeginX && x <= inactiveEndX
                && y >= inactiveBeginY && y <= inactiveEndY) {
            position = Position.BTN_CONTROL;
        } else if (angle <= 45) {
            position = Position.BTN1;
        } else {
            position = Position.BTN2;
        }
        return position;
    }

    /**
     * Angle in degrees measured from the y axis toward the x axis. Example: (10, 40) gives about
     * 14 degrees, which is BTN1, and (40, 10) gives about 76 degrees, which is BTN2. A result of
     * 45 or less means x is no greater than y.
     */
    private double computeAngle(int x, int y) {
        return Math.atan2(x, y) / Math.PI * 180;
    }

    /**
     * Animated property "scale"; every setter here redraws at once, so each animator frame
     * repaints.
     */
    public void setScale(float scale) {
        this.mScale = scale;
        this.invalidate();
    }

    public float getScale() {
        return mScale;
    }

    public void setRotateInactive(float rotate) {
        mRotateInactive = rotate;
        this.invalidate();
    }

    public float getRotateInactive() {
        return mRotateInactive;
    }

    public void setRotateCancel(float rotate) {
        mRotateCancel = rotate;
        this.invalidate();
    }

    public float getRotateCancel() {
        return mRotateCancel;
    }

    public void setFloatActionPanelListener(FloatActionPanelListener floatActionPanelListener) {
        mFloatActionPanelListener = floatActionPanelListener;
    }

    /**
     * Areas that computePosition can report; BTN_CONTROL is the central button.
     */
    public enum Position {
        BTN_CONTROL, BTN1, BTN2
    }

    /**
     * Callbacks for a release over either target; each is called only when a listener is set.
     */
    public interface FloatActionPanelListener {
        void onBtn1Select();

        void onBtn2Select();
    }

}
