/*
 * Hands each cursor the loader delivers to mAdapter and detaches it on reset. Subclasses must
 * assign mAdapter before a load finishes.
 */
package me.imid.fuubo.ui.base;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

public abstract class CursorAdapterMutiUserFragment extends BaseCursorMultiUserFragment {
    protected CursorAdapter mAdapter;

    protected abstract CursorAdapter getAdapter();

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        // A null cursor empties the adapter, and changeCursor closes the previous cursor.
        mAdapter.changeCursor(null);
    }
}
