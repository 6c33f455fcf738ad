/*
 * A view that draws an optional background bitmap and, above it, a required top bitmap rotated by
 * mDegrees around the top bitmap's center. The view's size is always the top bitmap's size.
 * RotateAnimation adds mRotateSpeed to the angle, invalidates and requests another frame through
 * FrameAnimationController while mAniamting is true, so onDraw shows the next angle on each frame.
 */
package me.imid.common.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.imid.common.R;
import me.imid.common.utils.FrameAnimationController;

public class ProgressCircle extends View {
    private final Paint mPaint;
    private Bitmap mBackground = null;
    private Bitmap mTopImage;
    private boolean mAniamting;
    /**
     * Computed once from the top bitmap, so the rotation pivot never changes. Integer division
     * rounds down, so a 49 px wide image pivots at x = 24.
     */
    private final int mCenterX, mCenterY;
    private final int DEFAULT_ROTATE_SPEED = 2;
    /**
     * The angle starts at 2 degrees rather than 0 and grows without bound; canvas.rotate accepts
     * angles beyond 360.
     */
    private int mDegrees = DEFAULT_ROTATE_SPEED;
    private int mRotateSpeed = DEFAULT_ROTATE_SPEED;


    public ProgressCircle(Context context){
        this(context, null);
    }

    public ProgressCircle(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray a;
        Resources res = getResources();

        // Attributes are resolved with defStyle as the default style attribute and no default
        // style resource.
        a = context.obtainStyledAttributes(attrs, R.styleable.ProgressCircle, defStyle, 0);
        // bottom_img is optional; a resource ID of 0 means it is absent and no background is
        // drawn.
        int menu = a.getResourceId(R.styleable.ProgressCircle_bottom_img, 0);
        if (menu != 0){
            mBackground = BitmapFactory.decodeResource(res, menu);
        }

        // progress_img is required, and a missing value throws before any decoding happens.
        menu = a.getResourceId(R.styleable.ProgressCircle_progress_img, 0);
        if (menu == 0){
            throw new IllegalArgumentException("The menuId attribute is required and "
                    + "must refer to a valid child.");
        }

        // -1 when absent. If present, the value replaces the per-frame step in mRotateSpeed;
        // otherwise the step stays DEFAULT_ROTATE_SPEED.
        int rotateSpeed = a.getInt(R.styleable.ProgressCircle_rotate_speed, -1);
        if (rotateSpeed != -1){
            mRotateSpeed = rotateSpeed;
        }

        // For example, a 48x48 image gives a pivot of (24, 24).
        mTopImage = BitmapFactory.decodeResource(res, menu);
        mCenterX = mTopImage.getWidth() / 2;
        mCenterY = mTopImage.getHeight() / 2;

        mPaint = new Paint();

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always reports the exact size of the top image.
        setMeasuredDimension(mTopImage.getWidth(), mTopImage.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn at the origin, before the save, so it is never rotated.
        if (mBackground != null){
            canvas.drawBitmap(mBackground, 0, 0, mPaint);
        }

        // save and restore confine the rotation to the top image, so later drawing on this canvas
        // is unaffected.
        canvas.save();
        canvas.rotate(mDegrees, mCenterX, mCenterY);
        canvas.drawBitmap(mTopImage, 0, 0, mPaint);
        canvas.restore();
    }



    /**
     * Adds mRotateSpeed degrees per frame and requests the next frame until mAniamting
     * turns false.
     */
    private final class RotateAnimation implements Runnable{
        @Override
        public void run() {
            if (mAniamting){
                // At the default speed of 2, a quarter turn takes 45 frames.
                mDegrees += mRotateSpeed;
                invalidate();
                FrameAnimationController.requestAnimationFrame(this);
            }
        }
    }
}
