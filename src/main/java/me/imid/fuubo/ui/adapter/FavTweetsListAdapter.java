/*
 * Shows favourites in a list. It gives the list base class three things: the timeline row layout,
 * a FavStatusController for each row, and the status inside the favourite at a position.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.base.BaseStatusRelatedListAdapter;
import me.imid.fuubo.ui.controller.FavStatusController;
import me.imid.fuubo.ui.controller.IStatusController;

public class FavTweetsListAdapter extends BaseStatusRelatedListAdapter<Favorite> {

    public FavTweetsListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    /**
     * A new controller is made for each row view given here.
     */
    @Override
    protected IStatusController newController(View view, ListView listView) {
        return new FavStatusController(view, listView);
    }

    /**
     * Unwraps the Favorite, so the base class sees only the Status it holds.
     */
    @Override
    protected Status getStatusByPosition(int position) {
        return getItem(position).getStatus();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_timeline;
    }
}
