package moe.melrivio.recyclerviewcompat.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that shows footer views after the adapter's items. The adapter given to
 * setAdapter is wrapped, so it keeps seeing its own positions, while the layout manager counts
 * the footers too. No header views are put in front, so the items start at position 0.
 */
public class HFRecyclerView extends RecyclerView {

    private final List<View> mFooterViews = new ArrayList<>();
    private FooterAdapter mFooterAdapter;

    public HFRecyclerView(Context context) {
        super(context);
    }

    public HFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HFRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        if (mFooterAdapter != null) {
            mFooterAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return 0;
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(mFooterAdapter);
    }

    /**
     * Footer rows get view types from Integer.MIN_VALUE on, below any the wrapped adapter uses,
     * one per footer, since each view can sit in one holder only.
     */
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        FooterAdapter(Adapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mAdapter.registerAdapterDataObserver(mObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        // The wrapped adapter's item positions are the same here, so its notifications pass
        // on unchanged.
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // RecyclerView only ever reports a move of one item.
                    notifyItemMoved(fromPosition, toPosition);
                }
            };

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + mFooterViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            int items = mAdapter.getItemCount();
            return position < items ? mAdapter.getItemViewType(position)
                    : Integer.MIN_VALUE + position - items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int footer = viewType - Integer.MIN_VALUE;
            if (footer >= 0 && footer < mFooterViews.size()) {
                View view = mFooterViews.get(footer);
                // Views inflated without a parent have no layout params; a footer spans the width.
                if (!(view.getLayoutParams() instanceof LayoutParams)) {
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                return new ViewHolder(view) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < mAdapter.getItemCount()) {
                mAdapter.onBindViewHolder(holder, position);
            }
        }
    }
}
