/*
 * Works like the timeline adapter, but rows use the user-timeline layout and each row gets a
 * UserInfoStatusController. Item ids and status lookup are inherited.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.controller.IStatusController;
import me.imid.fuubo.ui.controller.UserInfoStatusController;

public class UserInfoTimelineListAdapter extends TimeLineListAdapter {

    public UserInfoTimelineListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_user_timeline;
    }

    @Override
    protected IStatusController newController(View view, ListView listView) {
        return new UserInfoStatusController(view, listView);
    }
}
