/*
 * Holds the items of a ListView adapter in one list it owns. clear and both forms of addAll change
 * that list and then call notifyDataSetChanged. remove also drops the item from the lists that
 * TimeLineListStateManager has saved. Subclasses supply the row views.
 */
package me.imid.fuubo.ui.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.imid.common.utils.listview.SlowBaseAdapter;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.ui.utils.TimeLineListStateManager;

/**
 * ListView adapter over a list of FuuboType items. Every change notifies the list.
 */
public abstract class BaseFuuboTypeListAdapter<T extends FuuboType> extends SlowBaseAdapter {

    protected final List<T> mList = new ArrayList<T>();

    /**
     * Returns the live list, not a copy: changes made through it skip notifyDataSetChanged.
     * TimeLineListStateManager copies this list when it saves a timeline.
     */
    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items are inserted or removed above it.
        return position;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        mList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Inserts before the item now at position, e.g. 0 to put newer items on top. Position must be
     * between 0 and size.
     */
    public void addAll(int position, Collection<? extends T> items) {
        mList.addAll(position, items);
        notifyDataSetChanged();
    }

    /**
     * A removed item is deleted: it leaves the saved timeline lists too.
     */
    public void remove(int position) {
        TimeLineListStateManager.remove(mList.remove(position));
        notifyDataSetChanged();
    }
}
