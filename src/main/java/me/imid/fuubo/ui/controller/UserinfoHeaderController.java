/*
 * Builds and fills the user-profile header placed above a ListView, and handles taps on it. The
 * constructor inflates the layout and findViews binds its views and click targets; setUser stores
 * the User and resetInfo copies its fields into those views. Taps open follower or friend lists,
 * scroll the list past the header, start a post mentioning the user, or follow and unfollow.
 * changeFriendship sends the request through Friendships and, on success, flips mUser.following
 * and reruns resetInfo so the button label matches.
 */
package me.imid.fuubo.ui.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ning.http.client.AndroidAsyncHandler;

import java.io.IOException;

import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.FriendActivity;
import me.imid.fuubo.ui.WeiboEditorActivity;
import me.imid.fuubo.ui.utils.PicassoImageLoader;
import me.imid.fuubo.utils.WeiboFormatUtils;
import me.imid.fuubo.utils.images.cache.ImageCacheManager;
import me.imid.fuubo.vendor.weibo.friendships.Friendships;

public class UserinfoHeaderController implements View.OnClickListener {

    private Activity mActivity;

    private User mUser;

    private View mContentView;

    private View mRelationLayout;

    private View mFollowProg;

    private ImageView mGenderImage;

    private ImageView mAvatarImageView;

    private TextView mNameText;

    private TextView mVerifiedReason;

    private TextView mLocationText;

    private TextView mSignText;

    private TextView mBlogText;

    private View mBlogLayout;

    private TextView mWeiboCountText;

    private TextView mFollowText;

    private TextView mFriendsCountText;

    private TextView mFollowersCountText;

    private View mAtButton;

    /**
     * Avatar size in pixels, read from a dimension resource and passed to the image loader.
     */
    private int mIconSize;

    private Context mContext;

    private ListView mListView;

    private ColorToast mColorToast;

    /**
     * Shared typeface applied to the three count texts in the constructor.
     */
    private Typeface mTypeface = AppData.getHelveticaThex();

    public UserinfoHeaderController(Context context, ColorToast toast, ListView listView) {
        // The context must be an Activity; it is needed to build the unfollow confirmation dialog.
        mActivity = ((Activity) context);
        mListView = listView;
        mContext = context;
        mColorToast = toast;
        // Inflated without a parent; callers obtain it through getView.
        mContentView = LayoutInflater.from(context).inflate(R.layout.listheader_userinfo, null);
        ImageCacheManager
                .getImageCache(ImageCacheManager.CACHE_USER_AVATAR_PARAMS);
        mIconSize = (int) context.getResources().getDimension(
                R.dimen.userinfo_avatar_size);
        // findViews must run before the typeface calls below, which use the views it binds.
        findViews();
        mWeiboCountText.setTypeface(mTypeface);
        mFriendsCountText.setTypeface(mTypeface);
        mFollowersCountText.setTypeface(mTypeface);
    }

    public View getView() {
        return mContentView;
    }

    public void setUser(User user) {
        mUser = user;
        resetInfo();
    }

    /**
     * Does nothing while no user is set; sections made visible by an earlier call (blog, sign,
     * relation) are not hidden again.
     */
    private void resetInfo() {
        if (mUser != null) {
            if (mUser.verified && !TextUtils.isEmpty(mUser.verified_reason)) {
                mVerifiedReason.setVisibility(View.VISIBLE);
                mVerifiedReason.setText(mUser.verified_reason);

                // The two leading spaces give the span a character to replace: the badge covers
                // index 0 and the second space separates it from the text.
                SpannableStringBuilder ssb = new SpannableStringBuilder("  "
                        + mUser.verified_reason);

                Resources r = mContentView.getResources();
                ImageSpan verifiedSpan;
                if (mUser.verified_type == 0 /* 黄V */) {
                    // The third argument 1 is ImageSpan.ALIGN_BASELINE; verified_type 0 gets the
                    // default badge and color, every other type gets the blue ones.
                    verifiedSpan = new ImageSpan(mContext, R.drawable.ic_verified, 1);
                    mVerifiedReason.setTextColor(r.getColor(R.color.verified));
                }
                else /* 蓝V */{
                    verifiedSpan = new ImageSpan(mContext, R.drawable.ic_verified_blue, 1);
                    mVerifiedReason.setTextColor(r.getColor(R.color.verified_blue));
                }

                ssb.setSpan(verifiedSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mVerifiedReason.setText(ssb);
            }
            else {
                // Without a verified reason the placeholder view is hidden and layout_info's top
                // margin is set to zero, pulling the info block up.
                mContentView.findViewById(R.id.empty_view).setVisibility(View.GONE);
                View layout_info = mContentView
                        .findViewById(R.id.layout_info);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_info.getLayoutParams();
                params.topMargin = 0;
            }
            PicassoImageLoader
                    .with(mContext)
                    .loadAvatar(mAvatarImageView, mUser.avatar_large, mIconSize, false);
            mNameText.setText(mUser.getName());
            mLocationText.setText(mUser.location);
            if (!TextUtils.isEmpty(mUser.url)) {
                mBlogText.setText(WeiboFormatUtils.getJustHighLightLinks(mUser.url));
                mBlogLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(mUser.description)) {
                mContentView.findViewById(R.id.layout_sign).setVisibility(View.VISIBLE);
                mSignText.setText(mUser.description);
            }
            // The post count is always shown in full, unlike the friends and followers counts.
            mWeiboCountText.setText(String.valueOf(mUser.statuses_count));
            mFriendsCountText.setText(getFormattedCount(mUser.friends_count));
            mFollowersCountText.setText(getFormattedCount(mUser.followers_count));
            // Any gender value other than m gets the girl icon.
            if (mUser.gender.equals("m"))
                mGenderImage.setImageResource(R.drawable.ic_boy);
            else
                mGenderImage.setImageResource(R.drawable.ic_girl);

            // Follow controls appear only for users other than the selected account, labelled from
            // the current following flag.
            if (mUser.getId() != CurrentUser.getSelectedUserId()) {
                if (mUser.following)
                    mFollowText.setText(R.string.userinfo_unfollow);
                else
                    mFollowText.setText(R.string.userinfo_follow);
                mRelationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Counts above 100000 are shown in whole units of ten thousand, truncated: 123456 gives 12,
     * passed to the userinfo_follow_count_formatter string; 100000 itself is printed as is.
     */
    private String getFormattedCount(int count) {
        String result;
        if (count > 100000) {
            int wan = count / 10000;
            result = me.imid.common.data.AppData.getContext()
                    .getString(R.string.userinfo_follow_count_formatter, wan);
        }
        else
            result = String.valueOf(count);
        return result;
    }

    private void findViews() {
        mContentView.setOnClickListener(this);
        mBlogLayout = mContentView.findViewById(R.id.layout_blog);
        mRelationLayout = mContentView.findViewById(R.id.layout_relation);
        mAvatarImageView = (ImageView) mContentView.findViewById(R.id.image_avatar);
        mNameText = (TextView) mContentView.findViewById(R.id.text_name);
        mFollowText = (TextView) mContentView.findViewById(R.id.text_follow);
        mFollowProg = mContentView.findViewById(R.id.prog_follow);
        mContentView.findViewById(R.id.btn_follow).setOnClickListener(this);
        mVerifiedReason = (TextView) mContentView.findViewById(R.id.text_verified_reason);
        mLocationText = (TextView) mContentView.findViewById(R.id.text_location);
        mBlogText = (TextView) mContentView.findViewById(R.id.text_blog);
        mSignText = (TextView) mContentView.findViewById(R.id.text_sign);
        mFriendsCountText = (TextView) mContentView.findViewById(R.id.text_friends_count);
        mContentView.findViewById(R.id.layout_friends).setOnClickListener(this);
        mContentView.findViewById(R.id.layout_weibo).setOnClickListener(this);
        mFollowersCountText = (TextView) mContentView.findViewById(R.id.text_followers_count);
        mContentView.findViewById(R.id.layout_followers).setOnClickListener(this);
        mWeiboCountText = (TextView) mContentView.findViewById(R.id.text_weibo_count);
        mGenderImage = (ImageView) mContentView.findViewById(R.id.image_gender);
        mAtButton = mContentView.findViewById(R.id.btn_at);
        mAtButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both list entries open FriendActivity; true is passed for followers and false for
            // friends.
            case R.id.layout_followers:
                FriendActivity.viewFriend(mUser, true);
                break;
            case R.id.layout_friends:
                FriendActivity.viewFriend(mUser, false);
                break;
            case R.id.layout_weibo:
                Rect contentRect = new Rect();
                Rect listRect = new Rect();
                mContentView.getHitRect(contentRect);
                mListView.getHitRect(listRect);
                // Scrolls by the header's bottom edge minus the action bar height over 500 ms: a
                // bottom of 800 px and a 96 px bar scroll 704 px, bringing the header's bottom to
                // the bar's lower edge.
                int distance = contentRect.bottom
                        - (int) me.imid.common.data.AppData.getResources().getDimension(
                                R.dimen.actionbar_height);
                mListView.smoothScrollBy(distance, 500);
                break;
            case R.id.btn_at:
                // Opens the editor prefilled with the screen name after an @ and followed by a
                // space.
                WeiboEditorActivity.startNewWeibo(String.format("@%s ", mUser.screen_name));
                break;
            case R.id.btn_follow:
                // Unfollowing needs confirmation through a dialog, and Cancel just closes it;
                // following is sent at once.
                if (mUser.following) {
                    AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                    b.setMessage(R.string.dialog_unfollow)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeFriendship(false);
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    b.show();
                }
                else
                    changeFriendship(true);
                break;
        }
    }

    private void changeFriendship(final boolean follow) {
        // Callbacks update views directly: progress shows before the request and is hidden on both
        // success and failure.
        AndroidAsyncHandler<User> handler = new FuuboBaseAsyncHandler<User>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                mFollowProg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(User user) throws Exception {
                mFollowProg.setVisibility(View.GONE);
                // A null parsed user leaves the flag and label unchanged and shows no message.
                if (user != null) {
                    if (follow) {
                        mColorToast.makeText(R.string.userinfo_follow_success,
                                ColorToast.ToastColor.GREEN, 2500);
                    }
                    else {
                        mColorToast.makeText(R.string.userinfo_unfollow_success,
                                ColorToast.ToastColor.GREEN, 2500);
                    }
                    // Updating the local flag and re-rendering flips the button between follow and
                    // unfollow without reloading the user.
                    mUser.following = follow;
                    resetInfo();
                }
            }

            @Override
            protected void onUnCaughtThrowable(Throwable t) {
                mFollowProg.setVisibility(View.GONE);
                // Only a WeiboException is reported, its message filling the follow or unfollow
                // failure string; other throwables just hide the progress.
                if (t instanceof WeiboException) {
                    WeiboException err = (WeiboException) t;
                    String string;
                    if (follow) {
                        string = mContext.getString(R.string.userinfo_follow_fail);
                    }
                    else {
                        string = mContext.getString(R.string.userinfo_unfollow_fail);
                    }
                    string = String.format(string, err.getMessage());
                    mColorToast.makeText(string, ColorToast.ToastColor.RED, 2500);
                }
            }

            @Override
            public User parseData(String body) {
                // The response body is parsed as the updated User.
                return User.fromJson(body);
            }
        };
        try {
            if (follow) {
                Friendships.create(mUser.getId(), CurrentUser.getToken(), handler);
            }
            else {
                Friendships.destroy(mUser.getId(), CurrentUser.getToken(), handler);
            }
        } catch (IOException e) {
            mColorToast.makeText(R.string.error_network, ColorToast.ToastColor.RED, 2500);
        }
    }
}
