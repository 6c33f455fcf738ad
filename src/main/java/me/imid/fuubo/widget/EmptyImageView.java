/*
 * Provides an ImageView that never takes space or shows anything. It measures to 0 by 0, draws
 * nothing and ignores invalidate and postInvalidate. Any visibility, click listener or animation
 * handed to it is replaced with GONE or null before it reaches ImageView.
 */
package me.imid.fuubo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class EmptyImageView extends ImageView {

    public EmptyImageView(Context context) {
        super(context);
    }

    public EmptyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Usable only on API 21 and later, where the four-argument ImageView constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmptyImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * onMeasure must call setMeasuredDimension. Reporting 0 by 0 whatever the specs keeps the view
     * from taking room in any parent layout.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.setMeasuredDimension(0, 0);
    }

    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void postInvalidate() {
    }

    /**
     * Every request, VISIBLE included, becomes GONE, so the view cannot be made to show.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(View.GONE);
    }

    /**
     * Any listener passed in is dropped, and null is set in its place.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(null);
    }

    @Override
    public void setAnimation(Animation animation) {
        super.setAnimation(null);
    }
}
