package me.imid.fuubo.ui.base;

import me.imid.fuubo.type.Message;

/**
 * Timeline adapters whose row ids come straight from each Message's id.
 */
public abstract class BaseTimeLineAdapter<T extends Message> extends BaseFuuboTypeListAdapter<T> {

    @Override
    public long getItemId(int position) {
        // getItem must return a non-null message for every valid position, or this throws.
        return getItem(position).id;
    }
}
