/*
 * Adapts status rows for a RecyclerView. getItemViewType encodes the retweet and picture layout as
 * bit-flag types, and onCreateViewHolder builds an item view to match. onBindViewHolder binds the
 * status at a position through an IStatusController cached in the item view's tag.
 */
package me.imid.fuubo.ui.base;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import me.imid.fuubo.R;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.controller.IStatusController;
import me.imid.fuubo.ui.view.StatusViewHolder;

public abstract class BaseStatusRelatedRecyclerAdapter<T extends FuuboType> extends BaseFuuboTypeRecyclerAdapter<T, StatusViewHolder> {

    protected final LayoutInflater mInflater;
    protected final Activity mActivity;

    /**
     * Stores the activity, whose inflater builds every item view.
     */
    public BaseStatusRelatedRecyclerAdapter(Activity activity, RecyclerView recyclerView) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
    }

    protected abstract Status getStatusByPosition(int position);
    protected abstract IStatusController newController(Context context, StatusViewHolder viewHolder);
    protected abstract int getItemLayoutId();

    /**
     * A controller is built once per item view from its context and holder and kept in the view
     * tag, so rebinding a recycled holder reuses it.
     */
    protected IStatusController getController(View convertView, StatusViewHolder viewHolder) {
        IStatusController controller;
        Object tag = convertView.getTag();
        if (tag != null) {
            controller = (IStatusController) tag;
        } else {
            controller = newController(convertView.getContext(), viewHolder);
            convertView.setTag(controller);
        }
        return controller;
    }

    protected StatusViewHolder newViewHolder(View itemView) {
        return new StatusViewHolder(itemView);
    }

    // View types are bit flags: 1/2/4 = origin status with 3x3 / 4x2 / no pictures,
    // 8/16/32 = retweeted status with 3x3 / 4x2 / no pictures.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout parameters but not attached, because RecyclerView
        // attaches item views itself.
        View itemView = mInflater.inflate(getItemLayoutId(), parent, false);
        // With no retweet bit (8, 16 or 32) set the row is origin-only, so the retweet block is
        // hidden.
        if ((viewType & (8 | 16 | 32)) == 0) {
            itemView.findViewById(R.id.retweet_layout).setVisibility(View.GONE);
        }
        // Types 4 and 32 match no case and inflate no picture stub, leaving those rows without a
        // grid.
        switch (viewType) {
            case 1:
                ((ViewStub)itemView.findViewById(R.id.layout_multi_pic_3x3_stub)).inflate();
                break;
            case 2:
                ((ViewStub)itemView.findViewById(R.id.layout_multi_pic_4x2_stub)).inflate();
                break;
            case 8:
                ((ViewStub)itemView.findViewById(R.id.retweet_layout_multi_pic_3x3_stub)).inflate();
                break;
            case 16: {
                ((ViewStub)itemView.findViewById(R.id.retweet_layout_multi_pic_4x2_stub)).inflate();
                break;
            }
        }
        return newViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Status status = getStatusByPosition(position);
        IStatusController controller = getController(holder.itemView, (StatusViewHolder)holder);
        controller.bind(status, position, mListBusy);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        Status status = getStatusByPosition(position);
        if (status.retweeted_status == null) {
            if (status.getPic_urls() == null) {
                type = 4;
            } else {
                // For example, 8 pictures give 2 (4x2) and 9 give 1 (3x3); a retweet with 4
                // pictures gives 16, and one with a null list gives 32.
                type = status.getPic_urls().size() % 4 == 0 ? 2 : 1;
            }
        } else {
            Status reTweetStatus = status.retweeted_status;
            if (reTweetStatus.getPic_urls() == null) {
                type = 32;
            } else {
                type = reTweetStatus.getPic_urls().size() % 4 == 0 ? 16 : 8;
            }
        }
        return type;
    }
}
