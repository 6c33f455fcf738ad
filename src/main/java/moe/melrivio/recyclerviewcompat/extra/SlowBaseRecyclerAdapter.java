/*
 * Abstract RecyclerView adapter carrying a busy flag that callers set and subclasses may read.
 */
package moe.melrivio.recyclerviewcompat.extra;

import android.support.v7.widget.RecyclerView;

public abstract class SlowBaseRecyclerAdapter extends RecyclerView.Adapter {

    protected boolean mListBusy;

    public void setListBusy(boolean busy) {
        mListBusy = busy;
    }

}
