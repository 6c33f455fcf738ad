/*
 * Builds the rows of a drawer list, each one a single text label with a colour for selected or
 * unselected. setData swaps in the whole list and refreshes the rows. getView inflates a row when
 * no recycled view is given, then bindView picks the label from the row's data. A Group or an
 * Author shows its name. A comment Category shows one of five preset strings or its author's name.
 * getItem and getItemId give no real values, so callers must work with positions.
 */
package me.imid.fuubo.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.CommentDataHelper;
import me.imid.fuubo.type.weibo.Author;
import me.imid.fuubo.type.weibo.Group;
import me.imid.fuubo.type.weibo.GroupTabData;
import me.imid.fuubo.ui.fragment.CommentFragment;

public class DrawerGroupAdapter extends BaseAdapter {
    private ArrayList<GroupTabData> mData = new ArrayList<>();

    /**
     * -1 matches no row, since positions start at 0, so no row is highlighted until a position is
     * set.
     */
    private int selectedPosition = -1;
    /**
     * Scratch fields reused by every bindView call, not state that belongs to a row.
     */
    private String mText;
    private CommentDataHelper.CommentType mCommentType;
    private CommentFragment.Category mCategory;

    /**
     * The labels are resolved once, when the adapter is created.
     */
    private final String COMMENT_TYPE_TO_ME = AppData.getString(R.string.comment_type_to_me);
    private final String COMMENT_TYPE_TO_ME_FOLLOWED = AppData.getString(R.string.comment_type_to_me_followed);
    private final String COMMENT_TYPE_MENTION = AppData.getString(R.string.comment_type_mention);
    private final String COMMENT_TYPE_MENTION_FOLLOWED = AppData.getString(R.string.comment_type_mention_followed);
    private final String COMMENT_TYPE_POLY = AppData.getString(R.string.comment_type_poly);

    /**
     * Keeps the caller's list as it is, without copying it, and redraws the rows.
     */
    public void setData(ArrayList<GroupTabData> data) {
        mData = data;
        this.notifyDataSetChanged();
    }
    /**
     * Does not redraw the rows by itself; the new highlight shows on the next getView or refresh.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(AppData.getContext()).inflate(R.layout.listitem_drawer_group, null);
            ((TextView)convertView.findViewById(R.id.group_name)).setTextColor(AppData.getColor(R.color.drawer_text));
        }
        bindView((TextView)convertView.findViewById(R.id.group_name), mData.get(position), position);
        return convertView;
    }

    /**
     * Example: a Category with type ToMe and author Followed shows the followed-to-me label. With
     * type ToMe and any other author it shows the plain to-me label. A type other than Poly, ToMe
     * or Mention shows the author's own name.
     */
    private void bindView(TextView textView, GroupTabData data, int position) {
        if (data.getData() instanceof Group) {
            mText = ((Group) data.getData()).getName();
        } else if (data.getData() instanceof Author) {
            mText = ((Author) data.getData()).getName();
        } else if (data.getData() instanceof CommentFragment.Category) {
            mCategory = (CommentFragment.Category) data.getData();
            mCommentType = mCategory.getCommentType();
            if (mCommentType == CommentDataHelper.CommentType.Poly) {
                mText = COMMENT_TYPE_POLY;
            } else if (mCommentType == CommentDataHelper.CommentType.ToMe) {
                if (mCategory.getAuthor() == Author.Followed) {
                    mText = COMMENT_TYPE_TO_ME_FOLLOWED;
                } else {
                    mText = COMMENT_TYPE_TO_ME;
                }
            } else if (mCommentType == CommentDataHelper.CommentType.Mention) {
                if (mCategory.getAuthor() == Author.Followed) {
                    mText = COMMENT_TYPE_MENTION_FOLLOWED;
                } else {
                    mText = COMMENT_TYPE_MENTION;
                }
            } else {
                mText = mCategory.getAuthor().getName();
            }
        }
        // Only the row whose position equals selectedPosition gets the selected colour; all other
        // rows get the unselected colour.
        if (selectedPosition == position) {
            textView.setTextColor(AppData.getColor(R.color.drawer_group_selected));
        } else {
            textView.setTextColor(AppData.getColor(R.color.drawer_group_unselected));
        }
        textView.setText(mText);
    }

}
