/*
 * Binds user-search results to list rows. getView reuses or inflates a user row, and doBindView
 * puts the screen name in it and makes a click open that user's profile. The list itself and its
 * change notifications come from the base list adapter.
 */
package me.imid.fuubo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.UsersSearchResult;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;

/**
 * Users found by a name search. A row shows the screen name and opens that user's profile.
 */
public class UsersSearchListAdapter extends BaseFuuboTypeListAdapter<UsersSearchResult> {
    /**
     * Must be an Activity: a click casts it to start the profile screen, and any other Context
     * fails there with a ClassCastException.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    public UsersSearchListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row layout's own root layout params are not
            // applied. Recycled rows skip this step and are only rebound below.
            convertView = mInflater.inflate(R.layout.listitem_user, null);
        }
        doBindView(convertView, getItem(position));
        return convertView;
    }

    @Override
    public void doBindView(View view, Object data) {
        final UsersSearchResult user = (UsersSearchResult) data;
        ((TextView) view.findViewById(R.id.name)).setText(user.getScreenName());
        // A new listener is set on every bind, so a recycled row opens the user it now shows, not
        // the one it was first bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.startViewUserInfo((Activity) mContext, user.getUid());
            }
        });
    }
}
