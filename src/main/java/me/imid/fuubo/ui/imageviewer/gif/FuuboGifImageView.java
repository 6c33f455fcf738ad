/*
 * A GIF-capable image view that adds no behaviour of its own. Each constructor passes its
 * arguments unchanged to the matching GifImageView constructor.
 */
package me.imid.fuubo.ui.imageviewer.gif;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

public class FuuboGifImageView extends GifImageView {
    public FuuboGifImageView(Context context) {
        super(context);
    }

    public FuuboGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuuboGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FuuboGifImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
