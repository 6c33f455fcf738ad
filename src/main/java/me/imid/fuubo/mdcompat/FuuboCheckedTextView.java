/*
 * A TextView that implements Checkable and draws a check-mark drawable, vertically centered, in
 * extra right padding. The checked state is merged into the drawable state so the selector
 * drawable switches items. onDraw then strokes the current item's ring with the checked or
 * unchecked color and, when checked, fills its front shape. Colors come from styled attributes
 * with a grey default and can be changed at runtime.
 */
package me.imid.fuubo.mdcompat;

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

/**
 * Display a CheckBox on the right side of a CheckedTextView
 */
public class FuuboCheckedTextView extends TextView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    /**
     * 2 dp converted to pixels once, when the class loads.
     */
    private static final int OUTTER_RING_WIDTH = CommonUtils.convertDimenToPix(2.0f);

    private boolean mChecked;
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

        mChecked = false;
        obtainAttributes(context, attrs);
        init();
    }

    public void setCheckedColor(int checkedColor) {
        mCheckedColor = checkedColor;
        invalidate();
    }

    public void setUncheckedColor(int uncheckedColor) {
        mUncheckedColor = uncheckedColor;
        invalidate();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FuuboCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        obtainAttributes(context, attrs);
        init();
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        // These defaults are overwritten just below, since obtainStyledAttributes also accepts a
        // null set and falls back to the same grey.
        if (attrs == null) {
            mCheckedColor = getColor(R.color.grey_wumai);
            mUncheckedColor = getColor(R.color.grey_wumai);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuuboCheckedTextView);
        // Indices 0 and 1 are positions in R.styleable.FuuboCheckedTextView, so they follow that
        // array's attribute order.
        mCheckedColor = a.getColor(0, getColor(R.color.grey_wumai));
        mUncheckedColor = a.getColor(1, getColor(R.color.grey_wumai));
        a.recycle();
    }

    private int getColor(int colorResId) {
        return getResources().getColor(colorResId);
    }

    private void init() {
        mCheckMarkDrawable = getContext().getResources().getDrawable(R.drawable.md_checkmark_selector);

        // Widens the right padding by the mark's width so text stops before it; onDraw starts the
        // mark at width minus paddingRight, so a later setPadding that drops this extra width
        // would overlap text and mark.
        final int newPadding = mCheckMarkDrawable.getIntrinsicWidth() + getPaddingRight();
        setPadding(getPaddingLeft(), getPaddingTop(), newPadding, getPaddingBottom());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Keeps the drawable's visibility in step with the view's.
        mCheckMarkDrawable.setVisible(visibility == VISIBLE, false);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        mCheckMarkDrawable.jumpToCurrentState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidateSelf on the check mark redraw this view.
        return who == mCheckMarkDrawable || super.verifyDrawable(who);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Requests one extra slot so state_checked fits when merged.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] myDrawableState = getDrawableState();

        // The selector picks its item from this state, and onDraw reads that item through
        // getCurrent.
        mCheckMarkDrawable.setState(myDrawableState);
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Each selector item must be a LayerDrawable with shape_background and shape_front
        // GradientDrawable layers, or these casts throw.
        LayerDrawable layerList = (LayerDrawable) mCheckMarkDrawable.getCurrent();

        GradientDrawable shape = (GradientDrawable) layerList.findDrawableByLayerId(R.id.shape_background);
        if (mChecked) {
            shape.setStroke(OUTTER_RING_WIDTH, mCheckedColor);
            GradientDrawable front = (GradientDrawable) layerList.findDrawableByLayerId(R.id.shape_front);
            front.setColor(mCheckedColor);
        } else {
            shape.setStroke(OUTTER_RING_WIDTH, mUncheckedColor);
        }

        final int height = mCheckMarkDrawable.getIntrinsicHeight();
        final int width = getWidth();
        // Example: height 48 and mark 24 give top 12 and bottom 36; width 300 and paddingRight 40
        // give left 260 and right 284.
        final int top = (getHeight() - height) / 2;
        final int bottom = (top + height);
        final int left = width - getPaddingRight();
        final int right = left + mCheckMarkDrawable.getIntrinsicWidth();

        mCheckMarkDrawable.setBounds(left, top, right, bottom);
        mCheckMarkDrawable.draw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;

            // This rebuilds the state via onCreateDrawableState, then drawableStateChanged updates
            // the mark and invalidates.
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
