/*
 * TextView whose text size is adjusted by TextSizeUtils.changeTextSize during construction. The
 * one- and two-argument constructors chain into the three-argument one, passing a null attribute
 * set or the platform textViewStyle default.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import me.imid.fuubo.utils.TextSizeUtils;

public class ScaleTextView extends TextView {
    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextSizeUtils.changeTextSize(this);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScaleTextView(Context context) {
        this(context, null);
    }
}
