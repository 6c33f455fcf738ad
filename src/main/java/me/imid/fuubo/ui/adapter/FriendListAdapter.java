/*
 * Shows a list of users, each row with a name and an avatar. Tapping the avatar or the row opens
 * that user's profile. getView inflates a row only when no recycled view is given and calls
 * bindView. bindView sets the name and avatar placeholders. While mListBusy is set, it starts a
 * load called with true and stores the user under BIND_DATA_TAG. Otherwise it calls doBindView,
 * which starts a load called with false. A Holder in the view's tag keeps the child views and the
 * bound user.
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
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.widget.AvatarImageView;

public class FriendListAdapter extends BaseFuuboTypeListAdapter<User> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Avatar size in pixels, read once when the class loads.
     */
    public static final int USER_AVATAR_SIZE = (int)AppData.getDimension(R.dimen.timeline_user_avatar_size);

    /**
     * The context is cast to an Activity when a click opens a profile, so a context that is not an
     * Activity fails only on the first click.
     */
    public FriendListAdapter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void doBindView(View child, Object data) {
        // Does nothing while the list is busy. The data must be a User, or the cast below throws a
        // ClassCastException.
        if (!mListBusy) {
            Holder tmpHolder = (Holder) child.getTag();
            if (tmpHolder == null) {
                tmpHolder = new Holder(child);
                child.setTag(tmpHolder);
            }
            final Holder holder = tmpHolder;
            User user = (User)data;
            FastImageLoader.with(mContext).loadTimelineAvatar(holder.avatar, user,
                    USER_AVATAR_SIZE, false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_user, null);
        }
        bindView(convertView, position);
        return convertView;
    }

    public void bindView(View view, int position) {
        User user = getItem(position);
        Holder tmpHolder = (Holder)view.getTag();
        if (tmpHolder == null) {
            tmpHolder = new Holder(view);
            view.setTag(tmpHolder);
        }
        final Holder holder = tmpHolder;
        // Replaced on every bind, so a click on a recycled row opens the user now shown, not the
        // previous one.
        holder.user = user;
        holder.nameText.setText(user.getName());
        AvatarImageView.setImageText(holder.avatar, holder.user.screen_name);
        AvatarImageView.setVipType(holder.user, holder.avatar);

        // While busy, only the load called with true runs and the user is kept under
        // BIND_DATA_TAG. When idle, that tag is cleared so no stale user stays on a recycled view,
        // and the avatar is bound at once.
        if (mListBusy) {
            FastImageLoader.with(mContext).loadTimelineAvatar(holder.avatar, user,
                    USER_AVATAR_SIZE, true);
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, user);
        } else {
            view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
            doBindView(view, user);
        }
    }

    /**
     * One listener for both the avatar and the whole row. Both branches open the same profile.
     */
    public class Holder implements View.OnClickListener {
        ImageView avatar;
        TextView nameText;
        User user;
        View contentView;

        public Holder(View holder) {
            contentView = holder;
            nameText = (TextView)holder.findViewById(R.id.name);
            avatar = (ImageView)holder.findViewById(R.id.user_avatar);
            contentView.setOnClickListener(this);
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_avatar:
                    UserInfoActivity.startViewUserInfo((Activity)mContext, user);
                    break;
                // The row itself reaches this case only when its view id is holder. Any other id
                // does nothing.
                case R.id.holder:
                    UserInfoActivity.startViewUserInfo((Activity)mContext, user);
                    break;
            }
        }
    }
}
