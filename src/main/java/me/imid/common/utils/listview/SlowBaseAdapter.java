/*
 * Stores the busy flag that SlowAdapter defines in protected mListBusy, so subclasses can check it
 * while binding.
 */
package me.imid.common.utils.listview;

import android.widget.BaseAdapter;

public abstract class SlowBaseAdapter extends BaseAdapter implements
        SlowAdapter {
    // 列表是否处于忙碌状态
    protected boolean mListBusy = false;

    @Override
    public void setListBusy(boolean busy) {
        this.mListBusy = busy;
    }
}
