/*
 * Fragment base that keeps the latest cursor from its loader and reloads when the current user
 * changes. update is called by an Observable, and only a CurrentUser.UserObservable triggers
 * checkLoader.
 */
package me.imid.fuubo.ui.base;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.HashMap;
import java.util.Observable;

import me.imid.fuubo.data.CurrentUser;

public abstract class BaseCursorMultiUserFragment extends BaseMultiUserFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected HashMap<String, Integer> mLoaderMap = new HashMap<String, Integer>();
    protected Cursor mCursor;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof CurrentUser.UserObservable) {
            checkLoader();
        }
    }

    protected void checkLoader() {
        LoaderManager loaderManager = getLoaderManager();
        int loaderId = getLoaderIdForCurrentUser();
        // A loader id of -1 means the current user has no loader, so nothing is started.
        if (loaderId != -1) {
            @SuppressWarnings("unchecked")
            Loader<Cursor> cursorLoader = loaderManager.getLoader(loaderId);
            // An existing loader is restarted, so its old data is discarded and it loads again;
            // otherwise one is created for the first time.
            if (cursorLoader != null) {
                loaderManager.restartLoader(loaderId, null, this);
            } else {
                loaderManager.initLoader(loaderId, null, this);
            }
        }
    }
}
