/*
 * Image view that can be shown or hidden and resized by a scale factor applied to the intrinsic
 * size of the drawable it had when constructed. getScale and setScale form a pair of accessors for
 * that factor, and setScale rewrites the width and height in the layout params.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class NotifyView extends ImageView {

    private float scale = 1f;
    private int intrinsicHeight;
    private int intrinsicWidth;

    public NotifyView(Context context) {
        this(context, null);
    }

    public NotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // If a drawable is set at construction, its intrinsic size is read once here and
        // is not updated if the image changes later.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            intrinsicHeight = drawable.getIntrinsicHeight();
            intrinsicWidth = drawable.getIntrinsicWidth();
        }
    }

    @SuppressWarnings("unused")
    float getScale() {
        return scale;
    }

    @SuppressWarnings("unused")
    void setScale(float scale) {
        // The view must already have layout params, or this fails. Sizes are truncated: an
        // intrinsic 25 px at scale 0.5 becomes 12 px.
        this.scale = scale;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = (int) (intrinsicHeight * scale);
        lp.width = (int) (intrinsicWidth * scale);
        setLayoutParams(lp);
    }

    /**
     * Showing resets the scale to 1, which restores the intrinsic size. Hiding only sets GONE and
     * leaves the size as it was.
     */
    public void setShow(boolean show) {
        if (show) {
            setScale(1f);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
