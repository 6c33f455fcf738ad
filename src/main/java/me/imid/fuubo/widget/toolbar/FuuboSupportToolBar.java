/*
 * A Toolbar subclass with no behaviour of its own; its three constructors pass the context,
 * attributes and default style straight to the support Toolbar so layouts can inflate it.
 */
package me.imid.fuubo.widget.toolbar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

public class FuuboSupportToolBar extends Toolbar {
    public FuuboSupportToolBar(Context context) {
        super(context);
    }

    public FuuboSupportToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FuuboSupportToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
