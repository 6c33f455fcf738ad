/*
 * Shows a compact profile card for one user, chosen by screen name or uid through the two
 * factories, and lets the viewer follow or unfollow that user. onCreateView binds the views,
 * starts a delayed progress indicator and asks the base class to load the user; setUser then
 * stores the result, fills the card through resetInfo and fades the card in. The follow button
 * runs changeFriendship, which sends a create or destroy request and, on success, flips
 * mUser.following and re-runs resetInfo so the button text matches. mUser is shared by every step
 * and is expected to be non-null once the card is shown.
 */
package me.imid.fuubo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ning.http.client.AndroidAsyncHandler;

import java.io.IOException;

import me.imid.common.data.AppData;
import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.UserInfoActivity;
import me.imid.fuubo.ui.utils.PicassoImageLoader;
import me.imid.fuubo.vendor.weibo.friendships.Friendships;

public class UserInfoDialogFragment extends BaseUserInfoFragment implements View.OnClickListener {

    /**
     * 用户头像
     */
    private ImageView mAvatarImageView;

    private TextView mVerifiedReason;

    private TextView mFollowText;
    private View mFollowProg;

    private TextView mNameText;

    private TextView mStatisticText;

    private TextView mLocationText;

    private TextView mSignText;

    private ImageView mGenderImage;

    private View mRelationLayout;

    private View mProgressBar;

    /**
     * 头像尺寸
     */
    private int mIconSize;

    private View mLayoutInfo;

    /**
     * Stores the screen name in the arguments under "extra_screenname", so the fragment can be
     * rebuilt by the system without extra state.
     */
    public static UserInfoDialogFragment newInstance(final String screen_name) {
        UserInfoDialogFragment userInfoFragment = new UserInfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_screenname", screen_name);
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    /**
     * Stores the uid under "extra_uid" instead of a screen name.
     */
    public static UserInfoDialogFragment newInstance(final long uid) {
        UserInfoDialogFragment userInfoFragment = new UserInfoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_uid", uid);
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, which suits a card shown as a dialog body rather than
        // attached to a container.
        View holder = inflater.inflate(R.layout.fragment_userinfo_dialog, null);
        findViews(holder);
        mIconSize = (int) getResources().getDimension(R.dimen.timeline_user_avatar_size);
        // Must run after findViews, since it posts to mProgressBar.
        showProgressDelay();
        // 载入数据
        parseIntent();
        // If the requested user turns out to be the signed-in account, the full profile page is
        // opened and the host activity is closed, so the card is never shown for oneself.
        if (mUser != null && mUser.getId() == CurrentUser.getSelectedUserId()) {
            UserInfoActivity.startViewUserInfo(getActivity(), mUser.getName());
            getActivity().finish();
        }
        refreshUser();
        return holder;
    }

    protected void findViews(View holder) {
        holder.findViewById(R.id.btn_info_page).setOnClickListener(this);
        holder.findViewById(R.id.btn_follow).setOnClickListener(this);
        mAvatarImageView = (ImageView) holder.findViewById(R.id.user_avatar);
        mNameText = (TextView) holder.findViewById(R.id.text_name);
        mSignText = (TextView) holder.findViewById(R.id.text_sign);
        mGenderImage = (ImageView) holder.findViewById(R.id.image_gender);
        mLocationText = (TextView) holder.findViewById(R.id.text_location);
        mStatisticText = (TextView) holder.findViewById(R.id.text_statistic);
        mVerifiedReason = (TextView) holder.findViewById(R.id.text_verified_reason);
        mFollowText = (TextView) holder.findViewById(R.id.text_follow);
        mFollowProg = holder.findViewById(R.id.prog_follow);
        mRelationLayout = holder.findViewById(R.id.layout_relation);
        mColorToast = (ColorToast) holder.findViewById(R.id.toast_top);
        mLayoutInfo = holder.findViewById(R.id.layout_info);
        mProgressBar = holder.findViewById(R.id.progressBar);
    }

    /**
     * 延迟显示 progress bar
     */
    private void showProgressDelay() {
        // Waits 100 ms and fades the bar in only if no user has arrived yet, so fast loads never
        // flash a spinner.
        mProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUser == null) {
                    mProgressBar.animate().alpha(1).start();
                }
            }
        }, 100L);
    }

    /**
     * Counts above 100000 are shown in units of ten thousand using integer division: 123456 gives
     * 12, passed to the formatter string. Exactly 100000 is not above the limit and stays
     * "100000".
     */
    private String getFormattedCount(int count) {
        String string;
        // 大于100000时显示为 x万
        if (count > 100000) {
            int tenThousands = count / 10000;
            string = AppData.getContext().getString(R.string.userinfo_follow_count_formatter, tenThousands);
        } else {
            string = String.valueOf(count);
        }
        return string;
    }

    @SuppressLint("StringFormatMatches")
    private String getCountText() {
        // Fills the dialog formatter with followers, friends and statuses counts in that order,
        // each shortened by getFormattedCount.
        return String.format(AppData.getString(R.string.userinfo_dialog_count_formatter,
                getFormattedCount(mUser.followers_count),
                getFormattedCount(mUser.friends_count),
                getFormattedCount(mUser.statuses_count)));
    }

    @Override
    protected void setUser(User user) {
        mUser = user;
        resetInfo();
        // Only the first load fades the spinner out and the card in; later calls, such as
        // refreshes, keep the card visible.
        if (mLayoutInfo.getAlpha() != 1.0f) {
            mProgressBar.animate().alpha(0).start();
            mLayoutInfo.animate().alpha(1).start();
        }
    }

    private void resetInfo() {
        if (mUser != null) {

            // The reason line appears only for verified users with a non-empty reason.
            if (mUser.verified && !TextUtils.isEmpty(mUser.verified_reason)) {
                // 显示认证信息
                mVerifiedReason.setVisibility(View.VISIBLE);
                mVerifiedReason.setText(mUser.verified_reason);
                SpannableStringBuilder spannableStringBuilder =
                        new SpannableStringBuilder("  " + mUser.verified_reason);
                Resources resources = getResources();
                ImageSpan imageSpan;
                // A verified_type of 0 uses the default badge and colour; any other type uses the
                // blue badge and colour.
                if (mUser.verified_type == 0) {
                    imageSpan = new ImageSpan(getActivity(), R.drawable.ic_verified, ImageSpan.ALIGN_BASELINE);
                    mVerifiedReason.setTextColor(resources.getColor(R.color.verified));
                } else {
                    imageSpan = new ImageSpan(getActivity(), R.drawable.ic_verified_blue, ImageSpan.ALIGN_BASELINE);
                    mVerifiedReason.setTextColor(resources.getColor(R.color.verified_blue));
                }
                spannableStringBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mVerifiedReason.setText(spannableStringBuilder);
            }

            PicassoImageLoader.with(getActivity()).loadAvatar(mAvatarImageView,
                    mUser.avatar_large, mIconSize, false);
            mNameText.setText(mUser.getName());
            mLocationText.setText(mUser.location);

            if (!TextUtils.isEmpty(mUser.description)) {
                mSignText.setVisibility(View.VISIBLE);
                mSignText.setText(mUser.description);
            }

            // Any gender value other than "m", including an empty one, shows the girl icon.
            if (mUser.gender.equals("m"))
                mGenderImage.setImageResource(R.drawable.ic_boy);
            else
                mGenderImage.setImageResource(R.drawable.ic_girl);

            // The follow controls are shown only for other users, so one cannot follow oneself
            // from here.
            if (mUser.getId() != CurrentUser.getSelectedUserId()) {
                if (mUser.following) {
                    mFollowText.setText(R.string.userinfo_unfollow);
                } else {
                    mFollowText.setText(R.string.userinfo_follow);
                }
                mRelationLayout.setVisibility(View.VISIBLE);
            }

            mStatisticText.setText(getCountText());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_info_page:
                // Opens the full profile page by screen name and closes the host activity.
                UserInfoActivity.startViewUserInfo(getActivity(), mScreenName);
                getActivity().finish();
                break;
            case R.id.btn_follow: {
                // Unfollowing asks for confirmation first; following is sent at once.
                if (mUser.following) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.dialog_unfollow).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeFriendship(false);
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    builder.show();
                } else {
                    changeFriendship(true);
                }
                break;
            }
        }
    }

    private void changeFriendship(final boolean follow) {
        AndroidAsyncHandler<User> changeFriendshipHandler = new FuuboBaseAsyncHandler<User>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The small spinner next to the follow button stays visible until the request
                // succeeds or fails.
                mFollowProg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(User result) throws Exception {
                mFollowProg.setVisibility(View.GONE);
                // A null result leaves mUser.following unchanged, so the button keeps its old
                // text.
                if (result != null) {
                    if (follow) {
                        mColorToast.makeText(R.string.userinfo_follow_success, ColorToast.ToastColor.GREEN, 2500);
                    } else {
                        mColorToast.makeText(R.string.userinfo_unfollow_success, ColorToast.ToastColor.GREEN, 2500);
                    }

                    // 更新
                    mUser.following = follow;
                    // Re-running resetInfo after updating the flag switches the button between
                    // follow and unfollow.
                    resetInfo();
                }
            }

            @Override
            protected void onUnCaughtThrowable(Throwable t) {
                mFollowProg.setVisibility(View.GONE);
                // Only WeiboException produces a message; its text is inserted into the follow or
                // unfollow failure string. Other throwables just hide the spinner.
                if (t instanceof WeiboException) {
                    WeiboException exception = (WeiboException) t;
                    String string;
                    if (follow) {
                        string = getActivity().getString(R.string.userinfo_follow_fail);
                    } else {
                        string = getActivity().getString(R.string.userinfo_unfollow_fail);
                    }
                    mColorToast.makeText(String.format(string, exception.getMessage()),
                            ColorToast.ToastColor.RED, 2500);
                }
            }

            @Override
            public User parseData(String data) {
                return User.fromJson(data);
            }
        };

        try {
            if (follow) {
                // Both calls take the target user's id and the current token; the handler receives
                // the updated user as JSON.
                Friendships.create(mUser.getId(), CurrentUser.getToken(), changeFriendshipHandler);
            } else {
                Friendships.destroy(mUser.getId(), CurrentUser.getToken(), changeFriendshipHandler);
            }
        } catch (IOException e) {
            // Reached when the request cannot be started; a red toast reports a network error.
            mColorToast.makeText(R.string.error_network, ColorToast.ToastColor.RED, 2500);
        }
    }
}
