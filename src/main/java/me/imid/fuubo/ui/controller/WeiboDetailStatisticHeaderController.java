/*
 * Shows a two-tab bar for a post's comments and reposts, each tab with its count. A tab click
 * restyles both tabs and then tells an optional listener the index, 0 for comments and 1 for
 * reposts. setTabSelected can also be called directly, for example to set the starting tab, and
 * then no listener is notified. setStatus writes the two counts.
 */
package me.imid.fuubo.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Status;

public class WeiboDetailStatisticHeaderController {

    /**
     * Receives 0 when the comment tab is tapped and 1 when the repost tab is tapped.
     */
    public interface OnTabSelectedListener {
        public void onTabSelected(int index);
    }

    @Bind(R.id.tab_comment) View mTabComment;
    @Bind(R.id.tab_retweet) View mTabRetweet;

    @Bind(R.id.text_comment_count) TextView mTextCommentCount;
    @Bind(R.id.text_retweet_count) TextView mTextRetweetCount;

    @Bind(R.id.image_comment) ImageView mIconComment;
    @Bind(R.id.image_retweet) ImageView mIconRetweet;

    /**
     * Null when the one-argument constructor is used, so each click handler checks it before
     * calling.
     */
    private OnTabSelectedListener mTabSelectedListener;

    private View mContentView;
    private Activity mActivity;

    /**
     * The context is cast to Activity, so it must be one. The layout is inflated without a parent
     * and bound right away, so the fields are ready once construction returns.
     */
    public WeiboDetailStatisticHeaderController(Context context) {
        mActivity = (Activity) context;
        mContentView = LayoutInflater.from(mActivity).inflate(R.layout.listheader_weibodetail_statistic, null);
        ButterKnife.bind(this, mContentView);
    }

    /**
     * The tab's look is updated before the listener hears of the change.
     */
    @OnClick(R.id.tab_comment)
    void onTabCommentSelected() {
        setTabSelected(0);
        if (mTabSelectedListener != null) {
            mTabSelectedListener.onTabSelected(0);
        }
    }

    @OnClick(R.id.tab_retweet)
    void onTabRetweetSelected() {
        setTabSelected(1);
        if (mTabSelectedListener != null) {
            mTabSelectedListener.onTabSelected(1);
        }
    }

    /**
     * Runs the one-argument constructor first, then stores the listener.
     */
    public WeiboDetailStatisticHeaderController(Context context, OnTabSelectedListener listener) {
        this(context);
        mTabSelectedListener = listener;
    }

    /**
     * Accepts -1 to 1 and throws for anything else. Any accepted value other than 0, including -1,
     * falls into the else branch and styles the repost tab as selected.
     */
    public void setTabSelected(int index) {
        if (index < -1 || index > 1) {
            throw new IllegalArgumentException("Only two items here.");
        }

        // Both tabs are set together on every call: selected flag, tab background, count text
        // color and icon drawable. One tab shows the selected style and the other the unselected
        // one.
        if (index == 0) {
            mTabComment.setSelected(true);
            mTabComment.setBackgroundColor(AppData.getColor(R.color.weibodetail_tab));
            mTextCommentCount.setSelected(true);
            mTextCommentCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
            mIconComment.setSelected(true);
            mIconComment.setImageDrawable(AppData.getDrawable(R.mipmap.wb_detail_ic_comment_selected));

            mTabRetweet.setSelected(false);
            mTabRetweet.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
            mIconRetweet.setSelected(false);
            mIconRetweet.setImageDrawable(AppData.getDrawable(R.mipmap.wb_detail_ic_retweet));
            mTextRetweetCount.setSelected(false);
            mTextRetweetCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
        } else {
            mTabComment.setSelected(false);
            mTabComment.setBackgroundColor(AppData.getColor(R.color.theme_color_dark));
            mTextCommentCount.setSelected(false);
            mTextCommentCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_unselected));
            mIconComment.setSelected(false);
            mIconComment.setImageDrawable(AppData.getDrawable(R.mipmap.wb_detail_ic_comment));

            mTabRetweet.setSelected(true);
            mIconRetweet.setImageDrawable(AppData.getDrawable(R.mipmap.wb_detail_ic_retweet_selected));
            mTabRetweet.setBackgroundColor(AppData.getColor(R.color.weibodetail_tab));
            mIconRetweet.setSelected(true);
            mTextRetweetCount.setSelected(true);
            mTextRetweetCount.setTextColor(AppData.getColor(R.color.weibodetail_tab_text_color_selected));
        }
    }

    public View getView() {
        return mContentView;
    }

    /**
     * Writes the raw counts as decimal text; for example, 12 comments shows as "12".
     */
    public void setStatus(Status weibo) {
        mTextCommentCount.setText(String.valueOf(weibo.comments_count));
        mTextRetweetCount.setText(String.valueOf(weibo.reposts_count));
    }
}
