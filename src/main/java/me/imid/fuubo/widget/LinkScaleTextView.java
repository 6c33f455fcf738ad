/*
 * Makes links in a ScaleTextView's text respond to taps by giving it the shared LinkMovementMethod
 * instance.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * A ScaleTextView whose links can be tapped.
 */
public class LinkScaleTextView extends ScaleTextView {

    public LinkScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
