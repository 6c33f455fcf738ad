package me.imid.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

/**
 * Draws a view in place of the spanned text. The view is measured at its wanted size and drawn
 * once, so later changes to it do not show.
 */
public class WidgetDrawableSpan extends DynamicDrawableSpan {
    private final Drawable mDrawable;

    public WidgetDrawableSpan(Context context, View view) {
        super(ALIGN_BOTTOM);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);

        // A bitmap needs at least one pixel each way, even for a view that measures empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mDrawable = new BitmapDrawable(context.getResources(), bitmap);
        mDrawable.setBounds(0, 0, width, height);
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }
}
