/*
 * Cursor adapter base typed by a FuuboType subtype; it only passes the context on to
 * SlowCursorAdapter.
 */
package me.imid.fuubo.ui.base;

import android.content.Context;

import me.imid.common.utils.listview.SlowCursorAdapter;
import me.imid.fuubo.type.FuuboType;

public abstract class BaseFuuboTypeCursorListAdapter<T extends FuuboType> extends SlowCursorAdapter {

    public BaseFuuboTypeCursorListAdapter(Context context) {
        super(context);
    }

}
