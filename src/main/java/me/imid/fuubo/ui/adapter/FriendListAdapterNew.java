/*
 * Builds list rows that show a user's name and avatar, and opens a user info screen when a row or
 * its avatar is tapped. getView inflates a row or reuses one, then calls bindView. bindView caches
 * a Holder in the view's tag and sets the name. While mListBusy is set, it loads the avatar with
 * the last flag true and stores the user under the scroll listener's bind tag. Otherwise it clears
 * that tag and calls doBindView for the avatar load with the flag false, and doBindView returns at
 * once while the list is busy.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.utils.PicassoImageLoader;

public class FriendListAdapterNew extends  BaseFuuboTypeListAdapter<User> {
    /**
     * Read once when the class loads; the cast to int truncates any fractional pixel size.
     */
    public static final int USER_AVATAR_SIZE
            = (int) AppData.getDimension(R.dimen.timeline_user_avatar_size);

    private Context mContext;

    private LayoutInflater mInflater;

    public FriendListAdapterNew(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void doBindView(View view, Object data) {
        // In the busy case bindView has already loaded the avatar with the flag true and recorded
        // the user under the bind tag.
        if (mListBusy) {
            return;
        }
        // A view can reach this method from outside bindView without a Holder, so one is created
        // and cached here as well.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        User status = (User) data;
        PicassoImageLoader.with(mContext).loadAvatar(holder.avatar,
                status, USER_AVATAR_SIZE, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_user, null);
        }
        bindView(convertView, position);
        return convertView;
    }

    public void bindView(View convertView, int position) {
        User user = getItem(position);
        // Recycled rows keep the Holder of an earlier position, so its user field is overwritten
        // on every bind.
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        holder.user = user;
        holder.nameText.setText(user.getName());
        // Avatar
        if (mListBusy) {
            PicassoImageLoader.with(mContext).loadAvatar(holder.avatar,
                    user, USER_AVATAR_SIZE, true);
            convertView.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, user);
        } else {
            // Clearing the tag stops a reused row from keeping the user of the position it showed
            // before.
            convertView.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
            doBindView(convertView, user);
        }
    }

    public class Holder implements View.OnClickListener {
        ImageView avatar;
        TextView nameText;
        User user;
        int position;
        View contentView;

        public Holder(View holder) {
            contentView = holder;
            nameText = (TextView) holder.findViewById(R.id.name);
            avatar = (ImageView) holder.findViewById(R.id.user_avatar);

            contentView.setOnClickListener(this);
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The row branch runs only if the row's root view has the id holder; the avatar is
                // handled by the case below.
                case R.id.holder:
                    // The Holder's user is the one last bound to this row. mContext must be an
                    // Activity, or the cast throws ClassCastException.
                    UserInfoActivity.startViewUserInfo((Activity) mContext, user.screen_name);
                    break;
                case R.id.user_avatar:
                    UserInfoActivity.startViewUserInfo((Activity) mContext, user.screen_name);
                    break;
            }
        }
    }
}
