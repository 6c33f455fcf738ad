/*
 * Builds the statistics strip of a user profile: three tabs that show the user's weibo, friends
 * and followers counts and mark which tab is selected. setUser writes the counts. setTabSelected
 * recolours the three tabs. A tap on a tab first calls setTabSelected and then passes the index to
 * the registered OnTabSelectedListener. Index 0 is weibo, 1 is friends and 2 is followers, and the
 * click handlers, setTabSelected and the listener all use these values.
 */
package me.imid.fuubo.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.User;

public class UserInfoStatisticHeaderController {
    @Bind(R.id.layout_weibo)
    View mLayoutWeibo;
    @Bind(R.id.text_weibo_count)
    TextView mTextWeiboCount;
    @Bind(R.id.text_weibo_indicator)
    TextView mTextWeiboIndicator;
    @Bind(R.id.layout_friends)
    View mLayoutFriends;
    @Bind(R.id.text_friends_count)
    TextView mTextFriendsCount;
    @Bind(R.id.text_friends_indicator)
    TextView mTextFriendsIndicator;
    @Bind(R.id.layout_followers)
    View mLayoutFollowers;
    @Bind(R.id.text_followers_count)
    TextView mTextFollowersCount;
    @Bind(R.id.text_followers_indicator)
    TextView mTextFollowersIndicator;

    /**
     * The context passed to the constructor must be an Activity, or the cast there throws
     * ClassCastException.
     */
    private Activity mActivity;
    private User mUser;
    private View mContentView;

    /**
     * Optional; while it is null a tap only changes the highlight.
     */
    private OnTabSelectedListener mTabSelectedListener;

    public UserInfoStatisticHeaderController(Context context) {
        mActivity = (Activity) context;
        // The layout is inflated without a parent, so the caller adds getView() to its own
        // container.
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.listheader_parallax_userinfo_statistic, null);
        findViews();
    }

    public void setUser(User user) {
        // A null user is ignored and the earlier counts stay on screen.
        if (user != null) {
            mUser = user;
            // The weibo count is always shown in full; the friends and followers counts are
            // shortened above the threshold.
            mTextWeiboCount.setText(String.valueOf(mUser.statuses_count));
            mTextFriendsCount.setText(getFormattedCount(mUser.friends_count));
            mTextFollowersCount.setText(getFormattedCount(mUser.followers_count));
        }
    }

    public View getView() {
        return mContentView;
    }

    private void findViews() {
        ButterKnife.bind(this, mContentView);
        mContentView.setBackgroundColor(AppData.getResources()
                .getColor(R.color.theme_color_dark));
    }

    /**
     * A count above 100000 is divided by 10000 with integer division and passed to the format
     * string, so 1234567 gives 123. Exactly 100000 is still shown as "100000".
     */
    private String getFormattedCount(int count) {
        return count > 100000 ? AppData.getString(R.string.userinfo_follow_count_formatter, count / 10000) : String.valueOf(count);
    }

    @OnClick(R.id.layout_weibo)
    void viewWeiboPage() {
        // Tab index 0, the weibo tab; the friends and followers handlers below use 1 and 2.
        viewSelectedPage(0);
    }

    @OnClick(R.id.layout_friends)
    void viewFriendsPage() {
        viewSelectedPage(1);
    }

    @OnClick(R.id.layout_followers)
    void viewFollowersPage() {
        viewSelectedPage(2);
    }


    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        mTabSelectedListener = tabSelectedListener;
    }

    /**
     * Exactly one tab gets the selected background, the selected state and the selected text
     * colours. The other two get theme_color_dark and the unselected colours, so repeating a call
     * for the current tab changes nothing. It can be called directly to set the first highlight
     * without notifying the listener. Any index outside 0 to 2 throws IllegalArgumentException.
     */
    public void setTabSelected(int tab) {
        switch (tab) {
            case 0:
                mLayoutWeibo.setBackgroundColor(AppData.getColor(R.color.weibodetail_tab));
                mTextWeiboCount.setSelected(true);
                mTextWeiboCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
                mTextWeiboIndicator.setSelected(true);
                mTextWeiboIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
                mLayoutFriends.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
                mTextFriendsCount.setSelected(false);
                mTextFriendsCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mTextFriendsIndicator.setSelected(false);
                mTextFriendsIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mLayoutFollowers.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
                mTextFollowersCount.setSelected(false);
                mTextFollowersCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mTextFollowersIndicator.setSelected(false);
                mTextFollowersIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                break;
            case 1:
                mLayoutWeibo.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
                mTextWeiboCount.setSelected(false);
                mTextWeiboCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mTextWeiboIndicator.setSelected(false);
                mTextWeiboIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mLayoutFriends.setBackgroundColor(AppData.getColor(R.color.weibodetail_tab));
                mTextFriendsCount.setSelected(true);
                mTextFriendsCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
                mTextFriendsIndicator.setSelected(true);
                mTextFriendsIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
                mLayoutFollowers.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
                mTextFollowersCount.setSelected(false);
                mTextFollowersCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mTextFollowersIndicator.setSelected(false);
                mTextFollowersIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                break;
            case 2:
                mLayoutWeibo.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
                mTextWeiboCount.setSelected(false);
                mTextWeiboCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mTextWeiboIndicator.setSelected(false);
                mTextWeiboIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mLayoutFriends.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
                mTextFriendsCount.setSelected(false);
                mTextFriendsCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mTextFriendsIndicator.setSelected(false);
                mTextFriendsIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
                mLayoutFollowers.setBackgroundColor(AppData.getColor(R.color.weibodetail_tab));
                mTextFollowersCount.setSelected(true);
                mTextFollowersCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
                mTextFollowersIndicator.setSelected(true);
                mTextFollowersIndicator.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
                break;
            default:
                throw new IllegalArgumentException("only 3 tabs here");
        }
    }

    /**
     * The highlight changes before the listener runs, so the listener sees the tab already marked
     * as selected.
     */
    private void viewSelectedPage(int tab) {
        setTabSelected(tab);
        if (mTabSelectedListener != null) {
            mTabSelectedListener.onTabSelected(tab);
        }
    }

    /**
     * Receives the index, 0, 1 or 2, of the tab the user tapped.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int tab);
    }
}
