/*
 * Builds a fragment's view around a RecyclerView of FuuboType items, leaving the layout, extra
 * views, adapter and scroll reactions to subclasses. onCreateView runs the hooks in a fixed order:
 * inflate, initViews, find the list, create the adapter, initRecyclerView, then attach the layout
 * manager, adapter and scroll listener. Scroll events go through the
 * SlowRecyclerAdapterOnScrollListener first and are then forwarded to the subclass hooks, with the
 * view cast to R.
 */
package me.imid.fuubo.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.imid.common.utils.recyclerview.SlowRecyclerAdapterOnScrollListener;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.FuuboType;

public abstract class BaseFuuboTypeRecyclerFragment<T extends FuuboType, R extends RecyclerView, VH extends RecyclerView.ViewHolder> extends BaseMultiUserFragment{
    protected LayoutInflater mInflater;
    protected View mContentView;
    protected BaseFuuboTypeRecyclerAdapter<T,VH> mAdapter;
    protected R mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with no parent, so the root view's layout parameters are not resolved against a
        // container.
        mContentView = mInflater.inflate(getLayoutId(), null);
        initViews(mContentView);
        mRecyclerView = findRecyclerView(mContentView);
        mRecyclerView.setBackgroundColor(AppData.getColor(me.imid.fuubo.R.color.window_background_color));
        // The adapter is created before initRecyclerView runs, so a subclass may already use
        // mAdapter there.
        mAdapter = newAdapter();
        initRecyclerView(mRecyclerView);
        mRecyclerView.setLayoutManager(newLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new SlowRecyclerAdapterOnScrollListener(mAdapter){
            @Override
            @SuppressLint("WrongViewCast")
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The super call keeps the slow-adapter listener's own handling, and the subclass
                // hook runs only after it.
                super.onScrollStateChanged(recyclerView, newState);
                BaseFuuboTypeRecyclerFragment.this.onScrollStateChanged((R) recyclerView, newState);
            }

            @Override
            @SuppressLint("WrongViewCast")
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                BaseFuuboTypeRecyclerFragment.this.onScrolled((R) recyclerView, dx, dy);
            }
        });
        return mContentView;
    }

    public void scrollToTop() {
        // Valid only once onCreateView has set mRecyclerView.
        mRecyclerView.smoothScrollToPosition(0);
    }

    public BaseFuuboTypeRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected abstract int getLayoutId();

    protected abstract void initViews(View contentView);
    protected abstract void initRecyclerView(R recyclerView);
    protected abstract BaseFuuboTypeRecyclerAdapter<T, VH> newAdapter();
    protected abstract void onScrollStateChanged(R recyclerView, int newState);
    protected abstract void onScrolled(R recyclerView, int dx, int dy);

    @SuppressLint("WrongViewCast")
    protected R findRecyclerView(View contentView) {
        // Every layout from getLayoutId must contain a view with id recyclerview of type R,
        // because onCreateView calls methods on it right away.
        return (R)(contentView.findViewById(me.imid.fuubo.R.id.recyclerview));
    }

    protected RecyclerView.LayoutManager newLayoutManager(Context context) {
        // The default is a vertical list that is not reversed; subclasses override this for other
        // arrangements.
        return new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
    }
}
