/*
 * Builds and fills the profile header for one user. The constructor inflates the layout and binds
 * its views. setUser stores a User, and resetInfo copies its fields into those views. Taps on the
 * blog text, the follow text and the at button open a browser, change the follow relationship or
 * start a new post that mentions the user. A follow change goes through Friendships with the
 * current token; on success the handler flips mUser.following, redraws through resetInfo and
 * deletes stored statuses for that user id in the background. The follow and at actions do nothing
 * until setUser has received a non-null user.
 */
package me.imid.fuubo.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ning.http.client.AndroidAsyncHandler;

import java.io.IOException;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.StatusDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.mdcompat.FuuboMaterialDialogBuilder;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.activity.BrowserActivity;
import me.imid.fuubo.ui.activity.WeiboEditorActivity;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.utils.WeiboFormatUtils;
import me.imid.fuubo.vendor.weibo.friendships.Friendships;
import me.imid.fuubo.widget.AvatarImageView;
import me.imid.fuubo.widget.FuuboToast;

public class UserInfoDetailHeaderController {
    /**
     * These views are filled by ButterKnife.bind in findViews and stay null until the constructor
     * has run it.
     */
    @Bind(R.id.image_avatar)
    ImageView mAvatarImageView;
    @Bind(R.id.text_name)
    TextView mTextName;
    @Bind(R.id.text_location)
    TextView mLocationText;
    @Bind(R.id.text_blog)
    TextView mBlogText;
    @Bind(R.id.text_description)
    TextView mDescriptionText;
    @Bind(R.id.text_verified_reason)
    TextView mVerifiedReason;
    @Bind(R.id.text_gender)
    TextView mTextGender;
    @Bind(R.id.layout_btns)
    View mLayoutBtns;
    @Bind(R.id.text_follow)
    TextView mFollowText;

    /**
     * Read once when the class loads; getDimension returns pixels as a float and the cast
     * truncates it, so 72.6 becomes 72.
     */
    private static final int AVATAR_SIZE = (int) AppData.getResources()
            .getDimension(R.dimen.userinfo_avatar_size);

    /**
     * The context passed to the constructor must be an Activity, or the cast there throws
     * ClassCastException.
     */
    private Activity mActivity;
    /**
     * Null until setUser gets a non-null user; the click handlers check it before acting.
     */
    private User mUser;
    private View mContentView;

    public UserInfoDetailHeaderController(Context context) {
        mActivity = (Activity) context;
        // The layout is inflated without a parent, so its root layout params are not applied and
        // the caller places getView() itself.
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.listheader_parallax_userinfo, null);
        findViews();
    }

    public void setUser(User user) {
        // A null user is ignored, so whatever user was shown before stays on screen.
        if (user != null) {
            mUser = user;
            resetInfo();
        }
    }

    /**
     * Reads mUser without a null check, so it may only run after mUser is set: from setUser or
     * after a successful follow change.
     */
    private void resetInfo() {
        // The verified row is filled only when the user is verified and the reason is non-empty.
        if (mUser.verified && !TextUtils.isEmpty(mUser.verified_reason)) {
            mVerifiedReason.setVisibility(View.VISIBLE);
            mVerifiedReason.setText(mUser.verified_reason);

            // leading spaces leave room for the verified badge span
            SpannableStringBuilder ssb = new SpannableStringBuilder("  " + mUser.verified_reason);
            Resources resources = mContentView.getResources();
            ImageSpan imageSpan;
            // A verified_type of 0 picks the yellow badge and any other value picks the blue one.
            // The night variant is used when AppData reports nightly mode, and the avatar gets the
            // matching large marker.
            if (mUser.verified_type == 0) {
                int ic =  AppData.isNightlyMode() ? R.mipmap.ic_vip_yellow_night : R.mipmap.ic_vip_yellow;
                imageSpan = new ImageSpan(mActivity, ic, ImageSpan.ALIGN_BOTTOM);
                AvatarImageView.setVipType(mAvatarImageView, AvatarImageView.VipType.YELLOW_L);
            } else {
                int ic =  AppData.isNightlyMode() ? R.mipmap.ic_vip_blue_night : R.mipmap.ic_vip_blue;
                imageSpan = new ImageSpan(mActivity, ic, ImageSpan.ALIGN_BOTTOM);
                AvatarImageView.setVipType(mAvatarImageView, AvatarImageView.VipType.BLUE_L);
            }
            // The span covers index 0 only, the first of the two leading spaces. The icon replaces
            // that space and the second space separates it from the text, so "  reason" shows as
            // [icon] reason.
            ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVerifiedReason.setTextColor(resources.getColor(R.color.white90));
            mVerifiedReason.setText(ssb);
        }

        FastImageLoader.with(mActivity).loadUserInfoHeaderAvatar(mAvatarImageView, mUser, AVATAR_SIZE);

        mTextName.setText(mUser.getName());
        mLocationText.setText(mUser.location);
        // The blog row is shown only when the user has a url; WeiboFormatUtils highlights the
        // links in it.
        if (!TextUtils.isEmpty(mUser.url)) {
            mBlogText.setText(WeiboFormatUtils.getJustHighLightLinks(mUser.url));
            mBlogText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mUser.description)) {
            mDescriptionText.setText(WeiboFormatUtils.getJustHighLightLinks(mUser.description));
            mDescriptionText.setVisibility(View.VISIBLE);
        }
        // gender must be non-null here. Any value other than "m", including an empty string, shows
        // the female label.
        if (mUser.gender.equals("m")) {
            mTextGender.setText(R.string.userinfo_gender_male);
        } else {
            mTextGender.setText(R.string.userinfo_gender_female);
        }
        // On the signed-in user's own profile the button row is hidden. Otherwise the follow text
        // shows the relationship: following and followed back gives the bilateral label, following
        // only gives unfollow, and not following gives follow.
        if (mUser.getId() != CurrentUser.getSelectedUserId()) {
            if (mUser.following) {
                if (mUser.follow_me) {
                    mFollowText.setText(R.string.timeline_group_bilateral);
                } else {
                    mFollowText.setText(R.string.userinfo_unfollow);
                }
            } else {
                mFollowText.setText(R.string.userinfo_follow);
            }
        } else {
            mLayoutBtns.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return mContentView;
    }

    /**
     * Must run after mContentView is inflated, because bind looks up the views inside it.
     */
    private void findViews() {
        ButterKnife.bind(this, mContentView);
        mContentView.setBackgroundColor(AppData.getColor(R.color.weibodetail_header_background));
        // Touch is turned off only when the avatar view is an AvatarImageView.
        if (mAvatarImageView instanceof AvatarImageView) {
            ((AvatarImageView) mAvatarImageView).setTouchable(false);
        }
    }

    /**
     * An unfollow needs confirmation, and only the OK button calls changeFriendship(false). A
     * follow is sent at once with no dialog.
     */
    @OnClick(R.id.text_follow)
    void switchFollow() {
        if (mUser != null) {
            if (mUser.following) {
                AlertDialog.Builder builder = FuuboMaterialDialogBuilder.newBuilder(mActivity);
                builder.setMessage(R.string.dialog_unfollow)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeFriendship(false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                changeFriendship(true);
            }
        }
    }

    @OnClick(R.id.text_blog)
    void viewBlog() {
        // The url is read from the displayed text, not from mUser.url. It is empty when no url was
        // ever set, and then nothing opens.
        String url = mBlogText.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            BrowserActivity.startBrowser(mActivity, url);
        }
    }

    @OnClick(R.id.btn_at)
    void atHim() {
        if (mUser != null) {
            // Opens the editor prefilled with a mention and a trailing space, so screen_name "foo"
            // gives "@foo ".
            WeiboEditorActivity.startNewWeibo(String.format("@%s ", mUser.screen_name));
        }
    }

    /**
     * follow true sends a create request and false sends a destroy request; both share the handler
     * below.
     */
    private void changeFriendship(final boolean follow) {
        AndroidAsyncHandler<User> changeFriendshipHandler = new FuuboBaseAsyncHandler<User>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public User parseData(String data) {
                // The response body is parsed into a User; a null result means nothing is updated.
                return User.fromJson(data);
            }

            @Override
            public void onPostExecute(User result) throws Exception {
                // Only a non-null parsed User counts as success and leads to the toast, the flag
                // change and the redraw.
                if (result != null) {
                    if (follow) {
                        FuuboToast.makeText((Activity)mContentView.getContext(), R.string.userinfo_follow_success,
                                FuuboToast.ToastType.SUCCESS, 2000).show();
                    } else {
                        FuuboToast.makeText((Activity)mContentView.getContext(), R.string.userinfo_unfollow_success,
                                FuuboToast.ToastType.SUCCESS, 2000).show();
                    }
                    // The local flag is set before resetInfo so that the follow label reflects the
                    // new state; follow_me is left unchanged.
                    mUser.following = follow;
                    resetInfo();
                    // StatusDataHelper.deleteAll runs with this user's id on a background
                    // AsyncTask, off the main thread.
                    CommonUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            StatusDataHelper statusDataHelper = new StatusDataHelper();
                            statusDataHelper.deleteAll(mUser.getId());
                            return null;
                        }

                    });
                }
            }

            @Override
            protected void onUnCaughtThrowable(Throwable t) {
                // Only a WeiboException shows a toast, with its message put into the fail format
                // string. Any other throwable is ignored here.
                if (t instanceof WeiboException) {
                    WeiboException ex = (WeiboException) t;
                    String failText;
                    if(follow) {
                        failText = mActivity.getString(R.string.userinfo_follow_fail);
                    } else {
                        failText = mActivity.getString(R.string.userinfo_unfollow_fail);
                    }
                    FuuboToast.makeText(mActivity, String.format(failText, ex.getMessage()),
                            FuuboToast.ToastType.FAIL, 2000).show();
                }

            }

        };
        // An IOException thrown while sending the request shows a network error toast; the handler
        // callbacks are not involved in that case.
        try {
            if (follow) {
                Friendships.create(mUser.getId(), CurrentUser.getToken(), changeFriendshipHandler);
            } else {
                Friendships.destroy(mUser.getId(), CurrentUser.getToken(), changeFriendshipHandler);
            }
        } catch (IOException e) {
            FuuboToast.makeText((Activity)mContentView.getContext(), R.string.error_network,
                    FuuboToast.ToastType.FAIL, 2000).show();
        }
    }
}
