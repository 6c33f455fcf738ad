/*
 * Adds tiled-image support to the animated image view. Setting a RotateDrawable whose wrapped
 * drawable is a TileWrapper.TileDrawable hands its tile image to setTileImage, and before each
 * draw fillDisplayRect converts the visible part of the view into drawable pixel coordinates,
 * written into a caller-supplied Rect. Tiles held in mTileList are released through recycleBmps.
 */
package me.imid.fuubo.view.imageviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import me.imid.fuubo.view.imageviewer.graphics.RotateDrawable;
import me.imid.fuubo.view.imageviewer.graphics.TileWrapper;

public class LargeImageViewTouch extends ImageViewTouchAnimation {

    public int mBmpArraySize = 5;
    public List<TileWrapper.ITile> mTileList = null;
    private Rect mDisplayRect;

    public LargeImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recycles each tile, then empties and drops the list; with no list it only sets the field to
     * null.
     */
    public void recycleBmps() {
        if (mTileList != null) {
            for (TileWrapper.ITile tile : mTileList) {
                tile.recycle();
            }
            mTileList.clear();
        }
        mTileList = null;
    }

    public void setTileImage(TileWrapper.TileImage tlist) {
    }

    public void setTileDrawable(RotateDrawable drawable) {
        if (drawable.getDrawable() instanceof TileWrapper.TileDrawable) {
            setTileImage(((TileWrapper.TileDrawable)drawable.getDrawable()).getTileImage());
            postInvalidate();
        }
    }

    @Override
    public void setImageDrawable(final RotateDrawable drawable) {
        setTileDrawable(drawable);
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(final RotateDrawable drawable, boolean reset,
            final Matrix initial_matrix, float maxZoom) {
        setTileDrawable(drawable);
        super.setImageDrawable(drawable, reset, initial_matrix, maxZoom);
    }

    public void setImageDrawable(final RotateDrawable drawable, boolean reset,
            final Matrix initial_matrix, float maxZoom, int rotation) {
        setImageDrawable(drawable, reset, initial_matrix, maxZoom);
        rotateTo(rotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fillDisplayRect(mDisplayRect);
        super.onDraw(canvas);
    }

    /**
     * Remembers rect for later draws and fills it with the visible region in unscaled drawable
     * pixels; returns that region, or null with rect untouched when either rect is missing. onDraw
     * passes the remembered rect, so nothing is computed until a caller has supplied one.
     */
    public Rect fillDisplayRect(Rect rect) {
        if (mDisplayRect != rect) {
            mDisplayRect = rect;
        }

        RectF rectFBmp = getBitmapRect();
        Rect rectResult = null;
        if (rectFBmp != null && rect != null) {
            Rect rectBmp = new Rect((int)rectFBmp.left, (int)rectFBmp.top,
                    (int)rectFBmp.right, (int)rectFBmp.bottom);
            // Example: a 1080x1920 view over a bitmap rect at left -540, top 0 and 2160 wide, with
            // a 1080 px drawable, gives the window (540, 0, 1620, 1920) and scale 2, so the result
            // is (270, 0, 810, 960).
            RectF rectDisplay = new RectF(0, 0, mThisWidth, mThisHeight);

            rectDisplay.left -= rectBmp.left;
            rectDisplay.top -= rectBmp.top;
            rectDisplay.right = rectDisplay.left + mThisWidth;
            rectDisplay.bottom = rectDisplay.top + mThisHeight;

            float scale = (float)rectBmp.width() / mRotateDrawable.getWidth();
            // Only exact 90, 180 and 270 remap the window into the rotated axes; any other
            // remainder, negative ones included, keeps the unrotated window.
            int rotation = getViewRotation() % 360;

            if (rotation != 0) {
                if (rotation == 90) {
                    rectDisplay = new RectF(rectDisplay.top, rectBmp.right
                            - mThisWidth, rectDisplay.top + mThisHeight, rectBmp.right);
                } else if (rotation == 180) {
                    rectDisplay = new RectF(rectDisplay.left, rectBmp.bottom
                            - mThisHeight, rectDisplay.right, rectBmp.bottom);
                } else if (rotation == 270) {
                    rectDisplay = new RectF(rectDisplay.top, -rectBmp.left,
                        rectDisplay.top + mThisHeight, -rectBmp.left + mThisWidth);
                }
            }
            rectResult = new Rect(
                (int)(rectDisplay.left / scale),
                (int)(rectDisplay.top / scale),
                (int)(rectDisplay.right / scale),
                (int)(rectDisplay.bottom / scale));
            rect.set(rectResult);
        }

        return rectResult;
    }
}
