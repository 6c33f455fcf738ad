/*
 * Shows favourites in a RecyclerView. It gives the recycler base class three things: the timeline
 * row layout, a FavStatusController for each view holder, and the status of the favourite at a
 * position.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.base.BaseStatusRelatedRecyclerAdapter;
import me.imid.fuubo.ui.controller.FavStatusController;
import me.imid.fuubo.ui.controller.IStatusController;
import me.imid.fuubo.ui.view.StatusViewHolder;

public class FavTweetsRecyclerAdapter extends BaseStatusRelatedRecyclerAdapter<Favorite> {

    public FavTweetsRecyclerAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.listitem_timeline;
    }

    @Override
    protected Status getStatusByPosition(int position) {
        // Reads the status field directly, where the list adapter calls getStatus. The shown code
        // cannot tell whether the two give the same value.
        return getItem(position).status;
    }

    /**
     * One controller is made for each StatusViewHolder that the base class asks for.
     */
    @Override
    protected IStatusController newController(Context context, StatusViewHolder holder) {
        return new FavStatusController(context, holder);
    }
}
