package me.imid.common.utils.listview;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;

/**
 * CursorAdapter counterpart of SlowBaseAdapter: while mListBusy is set, subclasses bind only the
 * cheap parts and leave the rest to doBindView.
 */
public abstract class SlowCursorAdapter extends CursorAdapter implements SlowAdapter {
    // 列表是否处于忙碌状态
    protected boolean mListBusy = false;

    public SlowCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public void setListBusy(boolean busy) {
        this.mListBusy = busy;
    }
}
