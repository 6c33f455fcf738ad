/*
 * Lists the saved accounts in the drawer and lets the user switch to one or delete one. The
 * account list is read once from FuuboUserDataHelper when the adapter is built. getView inflates a
 * row or reuses one, and bindView fills it from that list. Each row view keeps a Holder in its
 * tag. The Holder owns the click and long-click listeners and the account the row currently shows,
 * so a recycled row acts on the account it last displayed. Switching and deleting are both handed
 * to the SwitchUserListener given at construction.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.imid.common.utils.listview.SlowBaseAdapter;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.ui.fragment.DrawerFragment;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.widget.AvatarImageView;
import me.imid.fuubo.widget.FuuboToast;

public class MultiUserListAdapter extends SlowBaseAdapter {
    /**
     * Avatar pixel size, read once when the class loads; the float dimension is truncated to int,
     * so 40.5 becomes 40.
     */
    private static final int AVATAR_SIZE = (int) AppData.getResources().getDimension(R.dimen.drawer_avatar_size);
    private List<FuuboUser> mFuuboUsers = null;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private DrawerFragment.SwitchUserListener mSwitchUserCallback;

    public MultiUserListAdapter(Context context, DrawerFragment.SwitchUserListener callback) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mSwitchUserCallback = callback;
        FuuboUserDataHelper dataHelper = new FuuboUserDataHelper();
        // The list is fetched only here, so accounts added or removed later do not appear until a
        // new adapter is built.
        mFuuboUsers = dataHelper.getFuuboUsers();
    }

    @Override
    public int getCount() {
        return mFuuboUsers.size();
    }

    @Override
    public FuuboUser getItem(int i) {
        return mFuuboUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A new row is inflated only when no recycled view is passed in.
            view = mLayoutInflater.inflate(R.layout.listitem_multi_user, null);
        }
        bindView(view, i);
        return view;
    }

    /**
     * Left empty because getView fills rows through bindView.
     */
    @Override
    public void doBindView(View child, Object data) {

    }

    public void bindView(View view, int position) {
        FuuboUser fuuboUser = getItem(position);
        // The Holder is created only the first time a view is bound and is then kept in the view's
        // tag, so the view lookups and listener setup run once per row view.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view, fuuboUser);
            view.setTag(holder);
        }
        // Reassigned on every bind, even right after the constructor set it, because a recycled
        // view may now show a different account.
        holder.holderUser = fuuboUser;
        holder.textName.setText(fuuboUser.getScreenName());
        FastImageLoader.with(mContext).loadTimelineAvatar(holder.imageAvatar,
                fuuboUser.getUser(), AVATAR_SIZE, false);
    }

    /**
     * Caches a row's child views and handles that row's clicks for the account in holderUser.
     */
    private class Holder implements View.OnClickListener, View.OnLongClickListener {
        private RelativeLayout itemLayout;

        private AvatarImageView imageAvatar;
        private TextView textName;
        private FuuboUser holderUser;

        public Holder(View view, FuuboUser user) {
            itemLayout = (RelativeLayout) view.findViewById(R.id.listitem_multi_user);
            imageAvatar = (AvatarImageView) view.findViewById(R.id.image_avatar);
            textName = (TextView) view.findViewById(R.id.text_name);

            // Both listeners sit on the whole row layout, which is why both handlers switch on its
            // id.
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);

            holderUser = user;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.listitem_multi_user:
                    // Pending toasts are cleared before the current user changes and the listener
                    // is told the switch succeeded.
                    FuuboToast.cancelAll();
                    CurrentUser.setCurrentUser(holderUser);
                    mSwitchUserCallback.switchUserSuccess();
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.listitem_multi_user:
                    mSwitchUserCallback.deleteUser(holderUser);
                    break;
                default:
                    break;
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
