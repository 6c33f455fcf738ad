/*
 * Base cursor adapter that starts with neither a context nor a cursor.
 */
package me.imid.fuubo.ui.base;

import android.support.v4.widget.CursorAdapter;

public abstract class BaseCursorAdapter extends CursorAdapter {

    protected BaseCursorAdapter() {
        super(null, null);
    }

}
