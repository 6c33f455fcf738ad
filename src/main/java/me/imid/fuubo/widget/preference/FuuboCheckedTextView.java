/*
 * A text view that works as a Checkable item and draws a circular check mark at its right edge.
 * The constructors read a checked and an unchecked color from attributes, load the mark drawable
 * and widen the right padding so the text leaves room for it. Calling setChecked or toggle
 * refreshes the drawable state. That runs onCreateDrawableState, which adds state_checked, then
 * drawableStateChanged, which passes the state to the mark and invalidates. On each onDraw the
 * mark's stroke and fill are recolored and the mark is placed, vertically centered, in the
 * reserved padding.
 */
package me.imid.fuubo.widget.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;

public class FuuboCheckedTextView extends TextView implements Checkable{

    /**
     * State set merged into the view's drawable state while checked, so the mark's selector can
     * show its checked image.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Stroke width of the mark's outer ring: 2 units passed through CommonUtils.convertDimenToPix.
     */
    private static final int OUTTER_RING_WIDTH = CommonUtils.convertDimenToPix(2f);

    private boolean mChecked = false;
    private Drawable mCheckMarkDrawable;
    private int mCheckedColor;
    private int mUncheckedColor;

    public FuuboCheckedTextView(Context context) {
        this(context, null);
    }

    public FuuboCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FuuboCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttributes(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FuuboCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        obtainAttributes(context, attrs);
        init();
    }

    public void setCheckedColor(int color) {
        mCheckedColor = color;
        invalidate();
    }

    public void setUncheckedColor(int color) {
        mUncheckedColor = color;
        invalidate();
    }

    /**
     * Both colors come from the first and second attributes of the FuuboCheckedTextView styleable,
     * with grey_wumai as the default for each.
     */
    private void obtainAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            mCheckedColor = getColor(R.color.grey_wumai);
            mUncheckedColor = getColor(R.color.grey_wumai);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuuboCheckedTextView);
        mCheckedColor = a.getColor(0, getColor(R.color.grey_wumai));
        mUncheckedColor = a.getColor(1, getColor(R.color.grey_wumai));
        a.recycle();
    }

    private int getColor(int resId) {
        //noinspection deprecation
        return getResources().getColor(resId);
    }

    private void init() {
        mCheckMarkDrawable = getContext().getResources().getDrawable(R.drawable.md_checkmark_selector);
        // The mark is drawn inside the right padding, so the padding grows by the mark's intrinsic
        // width; for example 16 plus a 24-wide mark gives 40.
        int newPadding = mCheckMarkDrawable.getIntrinsicWidth() + getPaddingRight();
        setPadding(getPaddingLeft(), getPaddingTop(), newPadding, getPaddingBottom());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the mark's own visibility in step with the view, so it stops animating while
        // hidden.
        mCheckMarkDrawable.setVisible(visibility == VISIBLE, false);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        mCheckMarkDrawable.jumpToCurrentState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the mark here lets its invalidate and animation callbacks reach this view.
        return who == mCheckMarkDrawable || super.verifyDrawable(who);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that state_checked can be merged into the array without
        // overflowing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] myDrawableState = getDrawableState();
        mCheckMarkDrawable.setState(myDrawableState);
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // The selector's current image must be a LayerDrawable with layers shape_background and
        // shape_front; any other drawable makes these casts fail.
        LayerDrawable layerList = (LayerDrawable)mCheckMarkDrawable.getCurrent();
        GradientDrawable shape = (GradientDrawable)layerList.findDrawableByLayerId(R.id.shape_background);
        // The ring is recolored in both states, but the front layer is filled only when checked.
        if (mChecked) {
            shape.setStroke(OUTTER_RING_WIDTH, mCheckedColor);
            GradientDrawable front = (GradientDrawable)layerList.findDrawableByLayerId(R.id.shape_front);
            front.setColor(mCheckedColor);
        } else {
            shape.setStroke(OUTTER_RING_WIDTH, mUncheckedColor);
        }
        int height = mCheckMarkDrawable.getIntrinsicHeight();
        int width = getWidth();
        // Centers the mark vertically; a height of 48 and a mark height of 24 give top 12 and
        // bottom 36.
        int top = (getHeight() - height) / 2;
        int bottom = top + height;
        // For example, a width of 300, a right padding of 40 and a mark width of 24 give left 260
        // and right 284.
        int left = width - getPaddingRight();
        int right = left + mCheckMarkDrawable.getIntrinsicWidth();
        mCheckMarkDrawable.setBounds(left, top, right, bottom);
        mCheckMarkDrawable.draw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, which avoids rebuilding the drawable state for repeated
        // calls.
        if (mChecked != checked) {
            mChecked = checked;
            // This path ends in drawableStateChanged, which invalidates the view, so onDraw
            // repaints with the new colors.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

}
