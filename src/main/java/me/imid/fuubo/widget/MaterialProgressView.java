/*
 * Draws an indeterminate spinner: each frame paints a 270-degree stroked arc from a rotating start
 * angle, advances the angle and asks for the next animation frame, so the arc keeps turning while
 * the view is drawn.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

/**
 * Indeterminate progress shown while a page loads: a turning arc in the theme colour.
 */
public class MaterialProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mAngle;

    public MaterialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(CommonUtils.convertDimenToPix(4));
        mPaint.setColor(AppData.getColor(R.color.theme_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is centred on the oval's
        // edge, inside the view.
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mOval, mAngle, 270, false, mPaint);
        // Adds 8 degrees per frame and wraps at 360; for example, 356 becomes 4.
        mAngle = (mAngle + 8) % 360;
        postInvalidateOnAnimation();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
