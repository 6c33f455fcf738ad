/*
 * A timeline list adapter for a user's page that keeps all parent behaviour but swaps in its own
 * row layout and builds a UserInfoStatusController for each row.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.ui.controller.IStatusController;
import me.imid.fuubo.ui.controller.UserInfoStatusController;

public class UserInfoListAdapter extends TimeLineListAdapter {

    public UserInfoListAdapter(Context context, ListView listView, ColorToast colorToast) {
        super(context, listView, colorToast);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_usertimeline;
    }

    @Override
    protected IStatusController newController(View view, ListView listView, ColorToast colorToast) {
        // Each call builds a new controller over the given row view, passing the list and toast so
        // the controller can use both.
        return new UserInfoStatusController(view, listView, colorToast);
    }
}
