/*
 * Image view that draws its drawable cut to a mask shape, placed between a base image below and a
 * border image above. The three frame bitmaps are decoded from resources when the view is built.
 * The view always measures itself to the base bitmap's size.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClipedImageView extends ImageView {

    private Bitmap baseBitmap;
    private Bitmap maskBitmap;
    private Bitmap borderBitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    public ClipedImageView(Context context) {
        super(context);
        loadBitmaps();
    }

    public ClipedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipedImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    private void loadBitmaps() {
        Resources res = getResources();
        baseBitmap = BitmapFactory.decodeResource(res, 2130837837);
        maskBitmap = BitmapFactory.decodeResource(res, 2130837839);
        borderBitmap = BitmapFactory.decodeResource(res, 2130837838);

        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(baseBitmap, 0f, 0f, paint);

        // An offscreen layer holds the mask so that SRC_IN acts only against it: the drawable's
        // pixels survive only where the mask has alpha. restoreToCount then draws the masked
        // result over the base.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawBitmap(maskBitmap, 0f, 0f, paint);

        // The transfer mode is set only while the drawable is drawn, and it is cleared again so
        // the border draws normally.
        paint.setXfermode(xfermode);
        // The drawable must be a BitmapDrawable or the cast throws. With no drawable, only the
        // base and the border are drawn.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();

        Bitmap b = drawable != null ? drawable.getBitmap() : null;

        if (b != null) {
            // The bitmap is drawn unscaled at the origin, so the view's scale type has no effect
            // here.
            canvas.drawBitmap(b, 0f, 0f, paint);
        }
        paint.setXfermode(null);
        canvas.restoreToCount(count);

        canvas.drawBitmap(borderBitmap, 0f, 0f, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size comes only from the base bitmap.
        setMeasuredDimension(baseBitmap.getWidth(), baseBitmap.getHeight());
    }
}
