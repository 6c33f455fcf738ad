/*
 * List fragment base backed by a BaseFuuboTypeListAdapter rather than a cursor. onCreateView calls
 * the subclass hooks in a fixed order: layout, initViews, list lookup, newAdapter, initListView.
 * It then attaches the adapter and a SlowAdapterOnScrollListener that forwards scroll events to
 * the fragment's abstract hooks. scrollToTop and getAdapter expose the list and adapter once the
 * view exists.
 */
package me.imid.fuubo.ui.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import me.imid.common.utils.listview.ListViewUtils;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.fuubo.R;
import me.imid.fuubo.type.FuuboType;

public abstract class BaseFuuboTypeListFragment<T extends FuuboType, L extends ListView>
        extends BaseMultiUserFragment {
    protected View mContentView;
    protected L mListView;
    protected BaseFuuboTypeListAdapter<T> mAdapter;
    protected LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContentView = mInflater.inflate(getLayoutId(), null);
        // initViews runs before getListView, which needs mContentView to be set already.
        initViews(mContentView);
        mListView = getListView();
        mAdapter = newAdapter();
        initListView(mListView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter) {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SlowAdapterOnScrollListener sees the new state first, and then the subclass hook
                // runs.
                super.onScrollStateChanged(view, scrollState);
                BaseFuuboTypeListFragment.this.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                BaseFuuboTypeListFragment.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        return mContentView;
    }

    public void scrollToTop() {
        // Needs onCreateView to have run, because mListView is null before that.
        ListViewUtils.smoothScrollListViewToTop(mListView);
    }

    protected abstract BaseFuuboTypeListAdapter<T> newAdapter();

    protected abstract void initViews(View contentView);

    protected abstract void initListView(L listView);

    @Override
    protected abstract int getLayoutId();

    protected abstract void onScrollStateChanged(AbsListView view, int scrollState);

    protected abstract void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @SuppressWarnings("unchecked")
    @SuppressLint("WrongViewCast")
    public L getListView() {
        // The layout must hold a view with id listview, and the cast to L is unchecked.
        return (L) mContentView.findViewById(R.id.listview);
    }

    /**
     * Null until onCreateView has created the adapter.
     */
    public BaseFuuboTypeListAdapter<T> getAdapter() {
        return mAdapter;
    }
}
