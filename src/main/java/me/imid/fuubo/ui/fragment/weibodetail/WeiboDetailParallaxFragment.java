/*
 * Shows one status above a two-page pager of comments and reposts, under a parallax header, inside
 * a pull-to-refresh layout. newInstance stores the status JSON and a DataSource in the arguments.
 * onContentViewPostInflated reads them, binds views, builds the header and adapter, and wires
 * refresh, paging and tab callbacks. It then fetches a fresh copy of the status, which is written
 * to the local table chosen by DataSource and pushed to the three header controllers; status
 * events from the subscriber also reach those controllers. Two tab strips, one in the header and
 * one floating, are kept on the same index, and scrolling fades the header and swaps which strip
 * shows.
 */
package me.imid.fuubo.ui.fragment.weibodetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.MentionDataHelper;
import me.imid.fuubo.dao.StatusDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.activity.SingleWeiboDetailActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeCursorListFragment;
import me.imid.fuubo.ui.controller.WeiboDetailHeaderController;
import me.imid.fuubo.ui.controller.WeiboDetailStatisticHeaderController;
import me.imid.fuubo.ui.utils.TimeLineListStateManager;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.vendor.weibo.WeiboErrorCode;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.SmartSwipeRefreshLayout;

import moe.melrivio.parallaxheaderviewpager.ParallaxHeaderViewFragmentV4;
import moe.melrivio.parallaxheaderviewpager.ParallaxPagerAdapterV4;
import moe.melrivio.parallaxheaderviewpager.base.OnItemRefreshListener;
import moe.melrivio.parallaxheaderviewpager.view.LongViewContainer;
import moe.melrivio.parallaxheaderviewpager.view.ScrollableViewPager;

public class WeiboDetailParallaxFragment extends ParallaxHeaderViewFragmentV4
        implements WeiboDetailStatisticHeaderController.OnTabSelectedListener, OnItemRefreshListener {
    /**
     * Height of the tab strip that stays visible once the header is fully scrolled up.
     */
    private static final int TAB_HEIGHT = AppData.getDimensionPixelSize(R.dimen.wb_detail_tab_height);
    private static final int TOOL_BAR_HEIGHT = AppData.getResources()
            .getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

    /**
     * Chooses which local table receives the refreshed status; None writes to neither.
     */
    public enum DataSource {
        StatusDB,
        MentionDB,
        None
    }

    /**
     * Filled by the generated binder during onContentViewPostInflated.
     */
    @Bind(R.id.parallax_viewpager) ScrollableViewPager mViewPager;
    @Bind(R.id.parallax_header_container) LongViewContainer mHeaderContainer;
    @Bind(R.id.swipe_refresh_layout) SmartSwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.parallax_frame) FrameLayout mFrameLayout;

    private WeiboDetailParallaxPagerAdapter mPagerAdapter;
    private ViewGroup mHeaderView;

    private WeiboDetailHeaderController mDetailController;
    private WeiboDetailStatisticHeaderController mStatisticController;
    /**
     * Second tab strip placed in mFrameLayout outside the header; onUpdateScrollHeight shows it
     * only while the header is pinned.
     */
    private WeiboDetailStatisticHeaderController mFloatingStatisticController;

    private Status mStatus;
    private DataSource mDataType;

    /**
     * The cast in onContentViewPostInflated means the host must be a SingleWeiboDetailActivity, or
     * a ClassCastException follows.
     */
    private SingleWeiboDetailActivity mActivity;

    /**
     * One pull refreshes both the status itself and the list on the current page.
     */
    private SwipeRefreshLayout.OnRefreshListener mSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshStatus();
            refreshCurrentItemList();
        }
    };

    public static WeiboDetailParallaxFragment newInstance(String json, DataSource type) {
        WeiboDetailParallaxFragment weiboDetailFragment = new WeiboDetailParallaxFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_status_json", json);
        bundle.putSerializable("extra_data_type", type);
        weiboDetailFragment.setArguments(bundle);
        return weiboDetailFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_refresh_parallax_header;
    }

    @Override
    protected void onContentViewPostInflated(View contentView) {
        // Order matters: mStatus must be parsed before setupHeader hands it to the detail
        // controller, and bind must run before setupHeader uses mHeaderContainer and mFrameLayout.
        parseArguments(getArguments());
        mActivity = (SingleWeiboDetailActivity) getActivity();

        ButterKnife.bind(this, contentView);
        contentView.setBackgroundColor(getResources().getColor(R.color.weibodetail_tab));

        setupHeader();
        // The adapter is built after setupHeader because mHeaderView is passed to it as the header
        // touch delegate.
        mPagerAdapter = new WeiboDetailParallaxPagerAdapter(mStatus, getFragmentManager());
        mPagerAdapter.setScrollTabListener(this);
        mPagerAdapter.setOnItemRefreshListener(this);
        mPagerAdapter.setHeaderTouchDelegate(mHeaderView);

        // Pull-to-refresh starts only when the current page's list is already at its top;
        // canScrollVertically(-1) is true while it can still scroll up. The cast assumes every
        // page is a BaseFuuboTypeCursorListFragment.
        mSwipeRefreshLayout.setCanChildScrollUpListener(new SmartSwipeRefreshLayout.CanChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                return ((BaseFuuboTypeCursorListFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem()))
                        .getListView().canScrollVertically(-1);
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(Themes.getThemeColorsArray());
        mSwipeRefreshLayout.setOnRefreshListener(mSwipeRefreshListener);

        // A limit of 2 covers both pages, so neither is destroyed when the other is shown.
        mViewPager.setOffscreenPageLimit(2);
        // With scrolling off, the shown way to change page is onTabSelected.
        mViewPager.setScrollable(false);
        mViewPager.setAdapter(mPagerAdapter);
        // Both strips are marked at index 0 to match setCurrentItem(0), before the page listener
        // is attached.
        setStatisticTabSelected(0);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(this);

        // The parsed status is shown at once; the subscriber then receives later events for this
        // id, and refreshStatus asks the server for a newer copy.
        resetStatus(mStatus);
        Status.subscribeStatus(mStatus.id, mStatusSubscriber);
        refreshStatus();
    }

    @Override
    protected View getHeaderLayout() {
        return mHeaderView;
    }

    @Override
    protected int calculateHeaderMinTranslation() {
        // The header may move up until only the tab strip remains; e.g. a header of 600 px and a
        // tab of 48 px gives -552.
        return -mHeaderHeight + TAB_HEIGHT;
    }

    @Override
    protected int getItemMinScrollHeight() {
        return TAB_HEIGHT + TOOL_BAR_HEIGHT;
    }

    @Override
    protected ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected ParallaxPagerAdapterV4 getPagerAdapter() {
        return mPagerAdapter;
    }

    @Override
    protected void onUpdateScrollHeight() {
        // The float comparison is exact, so the floating strip shows only when the header sits
        // precisely at its minimum translation.
        if (mMinHeaderTranslation == ViewHelper.getTranslationY(mHeaderView)) {
            mFloatingStatisticController.getView().setVisibility(View.VISIBLE);
        } else {
            mFloatingStatisticController.getView().setVisibility(View.GONE);
        }

        // Both values are negative while scrolled, so the ratio runs from 0 at rest to 1 when
        // pinned; e.g. -276 over -552 gives 0.5 and an alpha of 0.5. The clamp caps any overshoot.
        float ratio = clamp(ViewHelper.getTranslationY(getHeaderLayout()) / mMinHeaderTranslation, 0, 1);
        mDetailController.alpha(1 - ratio);
        if (mActivity != null) {
            mActivity.onContentAlpha(1 - ratio);
        }
    }

    /**
     * Page 0 is comments and page 1 is reposts, in the order they are added; the indices passed to
     * newInstance match those positions.
     */
    private static class WeiboDetailParallaxPagerAdapter extends ParallaxPagerAdapterV4 {
        private WeiboDetailPageItemFragment<Comment> mCommentFragment;
        private WeiboDetailPageItemFragment<Status> mRepostFragment;

        public WeiboDetailParallaxPagerAdapter(Status status, FragmentManager fm) {
            super(fm);
            initialItems(status);
            addItem(mCommentFragment);
            addItem(mRepostFragment);
        }

        /**
         * The cast assumes the page at currentItem is a WeiboDetailPageItemFragment.
         */
        public void refreshList(int currentItem) {
            ((WeiboDetailPageItemFragment) getItem(currentItem)).load();
        }

        @SuppressLint("WrongViewCast")
        private void initialItems(Status status) {
            mCommentFragment = WeiboDetailPageItemFragment.newInstance(status, Comment.class, 0);
            mRepostFragment = WeiboDetailPageItemFragment.newInstance(status, Status.class, 1);
        }
    }

    /**
     * Replaces mStatus and pushes it to all three controllers; unlike the subscriber, it passes
     * false to resetStatus.
     */
    private void resetStatus(Status status) {
        mStatus = status;
        mDetailController.resetStatus(mStatus, false);
        mStatisticController.setStatus(mStatus);
        mFloatingStatisticController.setStatus(mStatus);
    }

    /**
     * If starting the request throws IOException, no callback runs; the loading image is hidden
     * and a failure toast is shown.
     */
    private void refreshStatus() {
        try {
            // The request uses the current user's token and this status id.
            Statuses.show(CurrentUser.getToken(), mStatus.id, new FuuboBaseAsyncHandler<Status>() {
                @Override
                public Status parseData(String data) throws Exception {
                    Status status = Status.fromJson(data);
                    // The locally known favorited flag replaces whatever the server returned.
                    status.setFavorited(mStatus.favorited);
                    return status;
                }

                @Override
                public void onPostExecute(Status status) throws Exception {
                    // The loading image is hidden before the null check, so it is hidden even when
                    // no status was parsed.
                    mActivity.hideLoadingImage();
                    if (status == null) {
                        return;
                    }

                    if (mDataType == DataSource.StatusDB) {
                        (new StatusDataHelper()).update(status);
                    } else if (mDataType == DataSource.MentionDB) {
                        (new MentionDataHelper()).update(status);
                    }
                    // mStatus and the controllers are updated even if the fragment has since lost
                    // its activity; only the activity update below is skipped.
                    mStatus = status;
                    resetStatus(mStatus);
                    if (getActivity() == null) {
                        return;
                    }
                    ((SingleWeiboDetailActivity) getActivity()).setStatus(mStatus);
                }

                @Override
                protected void onUnCaughtThrowable(Throwable t) {
                    // 20101: the status no longer exists on the server
                    if (t != null && WeiboErrorCode.retrieveErrorCode(t.toString()) == 20101) {
                        // Either way, the status is removed from both local tables and the saved lists.
                        if (mActivity != null) {
                            FuuboToast.makeText(mActivity, R.string.wb_detail_target_not_exist,
                                    FuuboToast.ToastType.FAIL, 2000).show();
                        }
                        (new StatusDataHelper()).delete(mStatus);
                        (new MentionDataHelper()).delete(mStatus);
                        TimeLineListStateManager.remove(mStatus);
                    } else if (mActivity != null) {
                        // Any other failure only shows a toast and leaves local data unchanged.
                        FuuboToast.makeText(mActivity, R.string.wb_detail_refresh_fail,
                                FuuboToast.ToastType.FAIL, 2000).show();
                    }
                }
            });
        } catch (IOException e) {
            if (mActivity != null) {
                mActivity.hideLoadingImage();
                FuuboToast.makeText(mActivity, R.string.wb_detail_refresh_fail,
                        FuuboToast.ToastType.FAIL, 2000).show();
            }
        }
    }

    /**
     * The adapter reloads the page at the pager's current position.
     */
    private void refreshCurrentItemList() {
        mPagerAdapter.refreshList(mViewPager.getCurrentItem());
    }

    /**
     * The header is a vertical LinearLayout holding the detail view and then the tab strip, placed
     * in mHeaderContainer. The floating strip goes into mFrameLayout instead and starts hidden.
     * Both strips report tab clicks to this fragment.
     */
    private void setupHeader() {
        mDetailController = new WeiboDetailHeaderController(getActivity(), mStatus);
        mStatisticController = new WeiboDetailStatisticHeaderController(getActivity(), this);
        mFloatingStatisticController = new WeiboDetailStatisticHeaderController(getActivity(), this);
        mHeaderView = new LinearLayout(getActivity());
        ((LinearLayout) mHeaderView).setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) mHeaderView).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        mHeaderView.addView(mDetailController.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderView.addView(mStatisticController.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContainer.addView(mHeaderView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mFrameLayout.addView(mFloatingStatisticController.getView(), layoutParams);
        mFloatingStatisticController.getView().setVisibility(View.GONE);
    }

    private void parseArguments(Bundle arguments) {
        // The keys must match those written by newInstance; a missing JSON string leaves nothing
        // to parse.
        String statusJson = arguments.getString("extra_status_json");
        mStatus = Status.fromJson(statusJson);
        mDataType = (DataSource) arguments.getSerializable("extra_data_type");
    }

    /**
     * Keeps the header strip and the floating strip on the same tab.
     */
    private void setStatisticTabSelected(int index) {
        mStatisticController.setTabSelected(index);
        mFloatingStatisticController.setTabSelected(index);
    }

    @Override
    public void onPageSelected(int position) {
        // The base class handles the page change first; then both strips follow it.
        super.onPageSelected(position);
        setStatisticTabSelected(position);
    }

    /**
     * Events update only the controllers, not mStatus, so a later refreshStatus still uses the id
     * and favorited flag of the last fetched or parsed status.
     */
    private final FuuboType.Subscriber<Status> mStatusSubscriber = new FuuboType.Subscriber<Status>() {
        @Override
        public void onEvent(Status status) {
            if (mDetailController != null) {
                mDetailController.resetStatus(status, true);
            }
            if (mStatisticController != null) {
                mStatisticController.setStatus(status);
            }
            if (mFloatingStatisticController != null) {
                mFloatingStatisticController.setStatus(status);
            }
        }
    };

    @Override
    public void onRefreshComplete(int pos) {
        // Completion events from pages other than the current one are ignored, so they cannot stop
        // the spinner of the visible page.
        if (pos == mViewPager.getCurrentItem()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefreshStart(int pos) {
        if (pos == mViewPager.getCurrentItem()) {
            // Posted to the view's queue so that setRefreshing(true) runs on a later pass of the
            // UI loop rather than inside this callback.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Moving to another page stops a spinner that belonged to the old page; selecting the tab
        // already shown leaves it running.
        if (mViewPager.getCurrentItem() != index) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        super.setCurrentPageItem(index);
    }
}
