/*
 * A TextView that calls TextSizeUtils.changeTextSize on itself at the end of every constructor, so
 * the adjustment applies whether it is built in code or inflated from XML.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import me.imid.fuubo.utils.TextSizeUtils;

public class ScaleTextView extends TextView {
    public ScaleTextView(Context context) {
        super(context);
        TextSizeUtils.changeTextSize(this);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextSizeUtils.changeTextSize(this);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextSizeUtils.changeTextSize(this);
    }
}
