/*
 * List fragment base whose rows come from a cursor adapter. onCreateView runs the subclass hooks
 * in a fixed order: it inflates getLayoutId, calls initViews, finds the list, calls newAdapter and
 * then initListView. After that it attaches the adapter and a SlowAdapterOnScrollListener that
 * also forwards scroll events to the fragment's abstract scroll hooks.
 */
package me.imid.fuubo.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.fuubo.R;
import me.imid.fuubo.type.FuuboType;

public abstract class BaseFuuboTypeCursorListFragment<T extends FuuboType, L extends ListView>
        extends BaseMultiUserFragment {
    protected BaseFuuboTypeCursorListAdapter<T> mAdapter;
    protected L mListView;

    protected View mContentView;
    protected LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated without a parent; the fragment manager attaches the returned view.
        mContentView = mInflater.inflate(getLayoutId(), null);
        initViews(mContentView);
        mListView = getListView();
        mAdapter = newAdapter(getActivity());
        // initListView runs with the adapter already built but not yet attached to the list.
        initListView(mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter) {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The super call lets SlowAdapterOnScrollListener handle the new state before the
                // subclass hook runs.
                super.onScrollStateChanged(view, scrollState);
                BaseFuuboTypeCursorListFragment.this.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll event goes only to the fragment hook.
                BaseFuuboTypeCursorListFragment.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("WrongViewCast")
    public L getListView() {
        // The layout must hold a view with id listview. The cast to L is unchecked, so a view of
        // another type surfaces as a ClassCastException where it is used.
        return (L) mContentView.findViewById(R.id.listview);
    }

    protected abstract BaseFuuboTypeCursorListAdapter<T> newAdapter(Context context);

    protected abstract void initViews(View contentView);

    protected abstract void initListView(L listView);

    @Override
    protected abstract int getLayoutId();

    protected abstract void onScrollStateChanged(AbsListView view, int scrollState);

    protected abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
