/*
 * RecyclerView adapter base that only records a busy flag in protected mListBusy, which defaults
 * to false.
 */
package me.imid.common.utils.recyclerview;

import android.support.v7.widget.RecyclerView;

public abstract class SlowBaseRecyclerAdapter extends RecyclerView.Adapter {
    // 列表是否处于忙碌状态
    protected boolean mListBusy = false;

    public void setListBusy(boolean busy) {
        this.mListBusy = busy;
    }


}
