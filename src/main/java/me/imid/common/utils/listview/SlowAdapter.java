/*
 * Adapter contract that adds explicit binding of an object to a view and a busy flag set by the
 * owning list.
 */
package me.imid.common.utils.listview;

import android.view.View;
import android.widget.Adapter;

/**
 * 在列表Idle的状态下才做setView的操作
 */
public interface SlowAdapter extends Adapter {
    void doBindView(View view, Object obj);

    void setListBusy(boolean busy);
}
