/*
 * Adapts status items for a ListView, choosing one of four row layouts from whether a status
 * retweets another and how many pictures the shown status has. A new row has its retweet block
 * hidden or kept and one picture-grid ViewStub inflated once, and recycled rows keep that
 * structure. Each row caches an IStatusController in its tag, and all binding goes through it.
 */
package me.imid.fuubo.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import me.imid.fuubo.R;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.controller.IStatusController;

public abstract class BaseStatusRelatedListAdapter<T extends FuuboType> extends BaseFuuboTypeListAdapter<T> {

    private LayoutInflater mInflater;
    private ListView mListView;

    public BaseStatusRelatedListAdapter(Context context, ListView listView) {
        mInflater = LayoutInflater.from(context);
        mListView = listView;
    }

    protected abstract Status getStatusByPosition(int position);

    /**
     * Casts data to Status, so items passed here must be Status instances.
     */
    @Override
    public void doBindView(View convertView, Object data) {
        IStatusController controller = getController(convertView);
        controller.doBind((Status)data);
    }

    protected abstract IStatusController newController(View view, ListView listView);
    protected abstract int getItemLayoutId();

    /**
     * The view tag holds the row's controller. It is created on first use with the list view and
     * reused on every rebind of a recycled row; a tag of any other kind would fail the cast.
     */
    protected IStatusController getController(View convertView) {
        IStatusController controller;
        Object tag = convertView.getTag();
        if (tag != null) {
            controller = (IStatusController) tag;
        } else {
            controller = newController(convertView, mListView);
            convertView.setTag(controller);
        }
        return controller;
    }

    public void bindView(View convertView, int position) {
        Status status = getStatusByPosition(position);
        IStatusController controller = getController(convertView);
        controller.bind(status, position, mListBusy);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns, 0 to 3, so that ListView
        // recycles rows only between rows of the same type.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(getItemLayoutId(), null);
            int originPicLayoutId = -1, retweetPicLayoutId = -1;
            if (0 == getItemViewType(position)) {
                convertView.findViewById(R.id.retweet_layout).setVisibility(View.GONE);
                originPicLayoutId = R.id.layout_multi_pic_3x3_stub;
            } else if (1 == getItemViewType(position)) {
                convertView.findViewById(R.id.retweet_layout).setVisibility(View.GONE);
                originPicLayoutId = R.id.layout_multi_pic_4x2_stub;
            } else if (2 == getItemViewType(position)) {
                retweetPicLayoutId = R.id.retweet_layout_multi_pic_3x3_stub;
            } else if (3 == getItemViewType(position)) {
                retweetPicLayoutId = R.id.retweet_layout_multi_pic_4x2_stub;
            }
            // -1 marks that no stub is to be inflated, since resource ids are positive.
            if (originPicLayoutId > 0) {
                ((ViewStub)convertView.findViewById(originPicLayoutId)).inflate();
            }
            if (retweetPicLayoutId > 0) {
                ((ViewStub)convertView.findViewById(retweetPicLayoutId)).inflate();
            }
        }
        bindView(convertView, position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        Status status = getStatusByPosition(position);
        if (status.retweeted_status == null) {
            // Grid choice: 4 or 8 pictures give type 1 (4x2 grid), and 3 or 9 give type 0 (3x3).
            // Retweets use the retweeted status's pictures, so 4 pictures give 3 and 2 pictures
            // give 2.
            type = ((status.getPic_urls() != null) && status.getPic_urls().size() % 4 == 0) ? 1 : 0;
        } else {
            type = (status.retweeted_status.getPic_urls() != null && status.retweeted_status.getPic_urls().size() % 4 == 0) ? 3 : 2;
        }
        return type;
    }
}
