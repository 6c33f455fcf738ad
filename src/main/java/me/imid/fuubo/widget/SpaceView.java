/*
 * Measures to an exact size that ignores the parent's specs. The size is zero by zero until
 * apply() is called while the view is visible, and after that the requested pixel sizes are used.
 * setHeight only stores a value, so apply() must follow to set mSetup and request a new layout
 * pass.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class SpaceView extends View {
    private boolean mWidthMatchParent = false;
    private boolean mHeightMatchParent = false;

    private int mRequriedWidthInPixels = 0;
    private int mRequriedHeightInPixels = 0;

    private boolean mSetup = false;

    public SpaceView(Context context) {
        super(context);
    }

    public SpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void apply() {
        mSetup = true;
        this.requestLayout();
    }

    /**
     * Returns this so that calls can chain into apply(), as in setHeight(48).apply().
     */
    public SpaceView setHeight(int height) {
        mRequriedHeightInPixels = height;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs default to exactly 0, so a view that is not yet applied, or is INVISIBLE or
        // GONE, takes no space.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);

        if (mSetup && getVisibility() == VISIBLE) {
            if (!mWidthMatchParent) {
                newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        mRequriedWidthInPixels, MeasureSpec.EXACTLY);
            }

            if (!mHeightMatchParent) {
                newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        mRequriedHeightInPixels, MeasureSpec.EXACTLY);
            }
        }

        // Because both specs are EXACTLY, the default View measurement takes their sizes as the
        // measured width and height.
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
    }
}
