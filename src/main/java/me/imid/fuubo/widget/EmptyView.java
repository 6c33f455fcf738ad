package me.imid.fuubo.widget;

import android.content.Context;
import android.view.View;

/**
 * Stands in for a block that a row layout does not have, so holders never hand out null; callers
 * tell it apart with instanceof.
 */
public class EmptyView extends View {

    public EmptyView(Context context) {
        super(context);
    }
}
