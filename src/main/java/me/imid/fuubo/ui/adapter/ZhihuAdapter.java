/*
 * Shows Zhihu questions in the platform's two-line list row. setData swaps in a new list and
 * redraws, and getCount, getItem and getView all read that list. getItemId returns the question
 * id, so item click callbacks receive the question id rather than the row position.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.imid.fuubo.R;
import me.imid.fuubo.type.zhihu.ZhihuData;

/**
 * Zhihu questions: the title, and the answer and follower counts below it. The item id is the
 * question id.
 */
public class ZhihuAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Starts empty, so the list shows no rows before the first setData.
     */
    private List<ZhihuData> mData = new ArrayList<ZhihuData>();

    public ZhihuAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<ZhihuData> data) {
        // The caller's list is kept, not copied: later changes to it show only after another
        // setData or notifyDataSetChanged.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ZhihuData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent to get its layout params, but not attached, because an
            // adapter row must not add itself.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The answer count and then the follower count are passed in that order as the two format
        // arguments of the info string, e.g. 12 answers and 340 followers.
        ZhihuData data = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(data.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(mContext.getString(
                R.string.zhihu_item_info, data.getAnswer_num(), data.getQuestion_follower_num()));
        return convertView;
    }
}
