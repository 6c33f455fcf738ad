/*
 * Adapts a list of Status items for a timeline ListView. It supplies BaseStatusRelatedListAdapter
 * with the row layout, a TimeLineStatusController for each row view, and the status at each
 * position.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.base.BaseStatusRelatedListAdapter;
import me.imid.fuubo.ui.controller.IStatusController;
import me.imid.fuubo.ui.controller.TimeLineStatusController;

public class TimeLineListAdapter extends BaseStatusRelatedListAdapter<Status> {

    public TimeLineListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public long getItemId(int position) {
        Status status = getItem(position);
        // The row id is the status's own id rather than its position.
        return status.id;
    }

    @Override
    protected IStatusController newController(View view, ListView listView) {
        return new TimeLineStatusController(view, listView);
    }

    @Override
    protected Status getStatusByPosition(int position) {
        return getItem(position);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_timeline;
    }
}
