/*
 * Shows the installed smiley packages in a list with a dark action bar titled for emoji
 * management. onCreate binds an empty adapter to the list and then starts loader 0, which gets its
 * cursor from the shared SmileyPackageDataHelper field. Later loads and resets swap the cursor in
 * both the adapter and mCursor.
 */
package me.imid.fuubo.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ListView;

import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.SmileyPackageDataHelper;
import me.imid.fuubo.ui.adapter.EmojiManagerAdapter;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.widget.FuuboActionbar;

/**
 * Lists the installed smiley packages through loader 0. The cursor reaches the adapter only
 * through the loader callbacks.
 */
public class EmojiManagerActivity extends BaseFuuboActivity implements
LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mListView;
    private ColorToast mColorToast;
    private EmojiManagerAdapter mAdapter;
    private SmileyPackageDataHelper mEmojiDataHelper = new SmileyPackageDataHelper();
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_emoji_manager);
        findViews();

        mAdapter = new EmojiManagerAdapter(this);
        mListView.setAdapter(mAdapter);

        // The adapter must already be set here, since initLoader may hand back an existing result
        // through onLoadFinished, which calls mAdapter.changeCursor.
        getSupportLoaderManager().initLoader(0, null, this);

        FuuboActionbar actionbar = (FuuboActionbar) findViewById(R.id.actionbar);
        actionbar.setTheme(FuuboActionbar.Theme.Dark);
        actionbar.getTitleText().setText(R.string.title_emoji_manager);
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.listview);
        mColorToast = (ColorToast) findViewById(R.id.toast_top);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Both id and bundle are ignored, so every id gets this same helper loader, built with the
        // application context rather than this activity.
        return mEmojiDataHelper.getCursorLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // mCursor tracks the same cursor the adapter holds; nothing here closes it.
        mCursor = cursor;
        mAdapter.changeCursor(cursor);
    }

    /**
     * The loader is about to release this cursor, so the adapter and mCursor must stop referring
     * to it before it is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
        mCursor = null;
    }
}
