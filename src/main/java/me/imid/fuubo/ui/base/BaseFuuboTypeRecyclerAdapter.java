package me.imid.fuubo.ui.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.imid.common.utils.recyclerview.SlowBaseRecyclerAdapter;
import me.imid.fuubo.type.FuuboType;

/**
 * RecyclerView adapter over a list of FuuboType items; VH only types the subclasses.
 */
public abstract class BaseFuuboTypeRecyclerAdapter<T extends FuuboType, VH extends RecyclerView.ViewHolder>
        extends SlowBaseRecyclerAdapter {

    protected final List<T> mList = new ArrayList<T>();

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        // The rows below move up: rebinding gives their controllers the new positions.
        notifyItemRangeChanged(position, mList.size() - position);
    }
}
