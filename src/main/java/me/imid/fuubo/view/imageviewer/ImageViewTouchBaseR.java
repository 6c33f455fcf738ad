/*
 * Lets an optional RotateDrawable turn the image: each base-matrix computation is followed by
 * appending the drawable's rotation matrix, and rotateTo changes the angle and reapplies the
 * drawable. Without a RotateDrawable the methods fall back to the base behaviour.
 */
package me.imid.fuubo.view.imageviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import me.imid.fuubo.view.imageviewer.graphics.RotateDrawable;

public class ImageViewTouchBaseR extends ImageViewTouchBase {

    protected RotateDrawable mRotateDrawable;

    public ImageViewTouchBaseR(Context context) {
        super(context);
    }

    public ImageViewTouchBaseR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void getProperBaseMatrix(Drawable bitmap, Matrix matrix) {
        super.getProperBaseMatrix(bitmap, matrix);
        // Post-concatenated, so the rotation acts after the base scale and translation.
        contactRotationMatrix(matrix);
    }

    @Override
    protected void getProperBaseMatrix3(Drawable bitmap, Matrix matrix,
            FitMode fm) {
        if (mRotateDrawable == null) {
            super.getProperBaseMatrix3(bitmap, matrix, fm);
        } else {
            float viewWidth = getWidth();
            float viewHeight = getHeight();

            // Sizes come from the RotateDrawable, not from the drawable passed in.
            float w = mRotateDrawable.getWidth();
            float h = mRotateDrawable.getHeight();

            matrix.reset();
            // This class's getProperBaseMatrix already appends the rotation, so the concat at the
            // end of the other branch is not repeated here.
            if (fm.equals(FitMode.FitToScreen)) {
                getProperBaseMatrix(bitmap, matrix);
            } else {
                if (fm.equals(FitMode.FitToWidth)) {
                    // Scale so the width fills the view: a 540 px wide drawable in a 1080 px view
                    // gets 2; no translation is applied, so the image starts at the top left. Fit
                    // to height does the same with heights, and any other mode keeps only the
                    // rotation on the reset matrix.
                    float widthScale = viewWidth / w;
                    float scale = widthScale;
                    float widthSide = (viewWidth - w * scale);
                    float heightSide = (viewHeight - h * scale);
                    widthSide /= 2f;
                    heightSide /= 2f;
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(0, 0);
                } else if (fm.equals(FitMode.FitToHeight)) {
                    float widthScale = viewWidth / w;
                    float heightScale = viewHeight / h;
                    float scale = heightScale;
                    float widthSide = (viewWidth - w * scale) / 2f;
                    float heightSide = (viewHeight - h * scale) / 2f;
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(0, 0);
                }
                contactRotationMatrix(matrix);
            }
        }
    }

    @Override
    protected void getProperBaseMatrix2(Drawable bitmap, Matrix matrix) {
        super.getProperBaseMatrix2(bitmap, matrix);
        contactRotationMatrix(matrix);
    }

    protected void contactRotationMatrix(Matrix matrix) {
        if (mRotateDrawable != null) {
            matrix.postConcat(mRotateDrawable.getRotateMatrix());
        }
    }

    @Override
    public int getViewRotation() {
        return mRotateDrawable != null ? mRotateDrawable.getRotation()
                : super.getViewRotation();
    }

    public void rotateTo(int rotation) {
        if (mRotateDrawable != null) {
            // Each call swaps FitToWidth and FitToHeight, whatever the new angle; other fit modes
            // stay.
            if (getFitMode().equals(FitMode.FitToWidth)) {
                mFitMode = FitMode.FitToHeight;
            } else if (getFitMode().equals(FitMode.FitToHeight)) {
                mFitMode = FitMode.FitToWidth;
            }
            mRotateDrawable.setRotation(rotation);
            // Re-sets the drawable without a reset or initial matrix, keeping the current max
            // zoom, then centers on both axes. Nothing happens without a RotateDrawable.
            setImageDrawable(mRotateDrawable, false, null, mMaxZoom);
            center(true, true);
        }
    }

    public void setImageDrawable(RotateDrawable drawable) {
        mRotateDrawable = drawable;
        super.setImageDrawable(mRotateDrawable.getDrawable());
    }

    public void setImageDrawable(RotateDrawable drawable, int rotation) {
        mRotateDrawable = drawable;
        // The drawable reaches the base only through rotateTo's four-argument call, which also
        // swaps the fit mode.
        rotateTo(rotation);
    }

    public void setImageDrawable(final RotateDrawable drawable, boolean reset,
            final Matrix initial_matrix, float maxZoom) {
        mRotateDrawable = drawable;
        super.setImageDrawable(mRotateDrawable.getDrawable(), reset,
                initial_matrix, maxZoom);
    }
}
