/*
 * Shows a user's profile as a collapsing parallax header above a three-page pager (timeline,
 * friends, followers), inside a pull-to-refresh layout. The user is named in the arguments by
 * JSON, screen name or uid, and parseArguments takes the first of these that is present. Once the
 * view is inflated, the header controllers are built first, then the arguments are parsed, and
 * only then is the pager adapter created from whatever user, uid and name are known. Profile data
 * arrives through setUser, the subscriber, and mGetUserHandler after refreshUser. A second
 * statistic tab bar floats under the toolbar when the header is fully collapsed, and both bars are
 * kept on the same tab.
 */
package me.imid.fuubo.ui.fragment.userinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONException;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeListFragment;
import me.imid.fuubo.ui.controller.UserInfoDetailHeaderController;
import me.imid.fuubo.ui.controller.UserInfoStatisticHeaderController;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.weibo.Users;
import me.imid.fuubo.vendor.weibo.WeiboErrorCode;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.SmartSwipeRefreshLayout;

import moe.melrivio.parallaxheaderviewpager.ParallaxHeaderViewFragmentV4;
import moe.melrivio.parallaxheaderviewpager.ParallaxPagerAdapterV4;
import moe.melrivio.parallaxheaderviewpager.base.OnItemRefreshListener;
import moe.melrivio.parallaxheaderviewpager.view.LongViewContainer;
import moe.melrivio.parallaxheaderviewpager.view.ScrollableViewPager;

public class UserInfoParallaxFragment extends ParallaxHeaderViewFragmentV4
        implements UserInfoStatisticHeaderController.OnTabSelectedListener, OnItemRefreshListener {
    /**
     * Read once when the class loads; together with TOOL_BAR_HEIGHT it sets how much of the header
     * stays visible when collapsed.
     */
    private static final int STATISTIC_TAB_HEIGHT =
            AppData.getResources().getDimensionPixelSize(R.dimen.userinfo_card_statistic_height);
    private static final int TOOL_BAR_HEIGHT =
            AppData.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

    /**
     * Read only in onContentViewPostInflated, so setInitialPageFollowers has an effect only if it
     * is called before then.
     */
    private int mInitialItemPosition = 0;
    /**
     * -1 means no uid is known; parseArguments and refreshUser both test for this value.
     */
    private long mUid = -1;
    private String mScreenName;
    private User mUser;
    private UserInfoDetailHeaderController mDetailController;
    private UserInfoStatisticHeaderController mStatisticController;
    private UserInfoStatisticHeaderController mFloatingStatisticController;

    /**
     * Pushes the user to each controller that exists; unlike setUser, it leaves mUser, mUid, the
     * adapter and the screen name untouched.
     */
    private FuuboType.Subscriber<User> mUserSubscriber = new FuuboType.Subscriber<User>() {
        @Override
        public void onEvent(User user) {
            if (mDetailController != null) {
                mDetailController.setUser(user);
            }
            if (mStatisticController != null) {
                mStatisticController.setUser(user);
            }
            if (mFloatingStatisticController != null) {
                mFloatingStatisticController.setUser(user);
            }
        }
    };

    /**
     * Created in onContentViewPostInflated; scrollToTop, refreshCurrentItemList and
     * mGetUserHandler use it without a null check.
     */
    UserInfoPagerAdapter mAdapter;

    @Bind(R.id.swipe_refresh_layout)
    SmartSwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.parallax_viewpager)
    ScrollableViewPager mViewPager;

    @Bind(R.id.parallax_header_container)
    LongViewContainer mHeaderContainer;

    /**
     * Vertical LinearLayout built in setupHeader; its translationY decides when the floating tab
     * bar is shown.
     */
    ViewGroup mHeaderView;

    @Bind(R.id.parallax_frame)
    FrameLayout mParallaxFrameLayout;

    /**
     * Each factory stores a single key, which parseArguments reads in the order JSON, screen name,
     * uid.
     */
    public static UserInfoParallaxFragment newInstanceFromJson(String userJson) {
        final Bundle args = new Bundle(1);
        args.putString("extra_user_json", userJson);

        final UserInfoParallaxFragment fragment = new UserInfoParallaxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static UserInfoParallaxFragment newInstanceFromScreenName(String name) {
        final Bundle args = new Bundle(1);
        args.putString("extra_screen_name", name);

        final UserInfoParallaxFragment fragment = new UserInfoParallaxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static UserInfoParallaxFragment newInstanceFromUid(long uid) {
        final Bundle args = new Bundle(1);
        args.putLong("extra_uid", uid);

        final UserInfoParallaxFragment fragment = new UserInfoParallaxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before parseArguments, because setUser calls all three controllers without null
     * checks.
     */
    private void setupHeader() {
        mDetailController = new UserInfoDetailHeaderController(getActivity());
        mStatisticController = new UserInfoStatisticHeaderController(getActivity());
        mStatisticController.setOnTabSelectedListener(this);

        mHeaderView = new LinearLayout(getActivity());
        ((LinearLayout) mHeaderView).setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) mHeaderView).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        mHeaderView.addView(mDetailController.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderView.addView(mStatisticController.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContainer.addView(mHeaderView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mFloatingStatisticController = new UserInfoStatisticHeaderController(getActivity());
        mFloatingStatisticController.setOnTabSelectedListener(this);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The top margin of TOOL_BAR_HEIGHT places the floating bar just below the toolbar; it
        // stays GONE until onUpdateScrollHeight shows it.
        layoutParams.setMargins(0, TOOL_BAR_HEIGHT, 0, 0);
        mParallaxFrameLayout.addView(mFloatingStatisticController.getView(), layoutParams);
        mFloatingStatisticController.getView().setVisibility(View.GONE);
    }

    /**
     * Keeps the inline and floating tab bars on the same index.
     */
    private void setStatisticTabSelected(int selectedIndex) {
        mFloatingStatisticController.setTabSelected(selectedIndex);
        mStatisticController.setTabSelected(selectedIndex);
    }

    /**
     * A null bundle, or a bundle with no JSON, no screen name and a uid of -1, throws
     * IllegalArgumentException.
     */
    private void parseArguments(Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("should initial this fragment with specific arguments");
        }
        String userJson = args.getString("extra_user_json");
        if (!TextUtils.isEmpty(userJson)) {
            setUser(User.fromJson(userJson));
        } else {
            String screenName = args.getString("extra_screen_name");
            if (!TextUtils.isEmpty(screenName)) {
                mScreenName = screenName;
                User.subscribeUserInfo(mScreenName, mUserSubscriber);
            } else {
                long uid = args.getLong("extra_uid", -1);
                // The uid is autoboxed to Long, so this is true when the key is missing and the
                // default -1 is returned, or when -1 was passed explicitly.
                if (Long.valueOf(-1).equals(uid)) {
                    throw new IllegalArgumentException("should initial this fragment with specific arguments");
                }

                mUid = uid;
                User.subscribeUserInfo(mUid, mUserSubscriber);
            }
        }
    }

    private void showScreenName(CharSequence name) {
        if (getActivity() != null && getActivity() instanceof UserInfoActivity) {
            ((UserInfoActivity) getActivity()).setScreenName(name);
        }
    }

    /**
     * A null user is ignored. mUid is taken from the user, so later refreshes go by id.
     */
    private void setUser(User user) {
        if (user != null) {
            mUser = user;
            mUid = mUser.id;
            showScreenName(mUser.screen_name);
            mDetailController.setUser(mUser);
            mStatisticController.setUser(mUser);
            mFloatingStatisticController.setUser(mUser);

            // Null here when setUser is reached from parseArguments, before the adapter is
            // created.
            if (mAdapter != null) {
                mAdapter.setUser(mUser);
            }
        }
    }

    /**
     * Requests by the loaded user's id first, then by screen name, then by uid; if none is known,
     * no request is made. An IOException shows a 5-second failure toast, and other failures reach
     * the handler's onUnCaughtThrowable.
     */
    public void refreshUser() {
        try {
            if (mUser != null) {
                Users.show(mUser.id, CurrentUser.getToken(), mGetUserHandler);
            } else if (!TextUtils.isEmpty(mScreenName)) {
                Users.show(mScreenName, CurrentUser.getToken(), mGetUserHandler);
            } else if (-1 != mUid) {
                Users.show(mUid, CurrentUser.getToken(), mGetUserHandler);
            }
        } catch (IOException e) {
            if (getActivity() != null) {
                FuuboToast.makeText(getActivity(),
                        R.string.toast_refresh_userinfo_fail,
                        FuuboToast.ToastType.FAIL,
                        5000L).show();
            }
        }
    }

    /**
     * Assumes the current page is a BaseFuuboTypeListFragment.
     */
    public void scrollToTop() {
        ((BaseFuuboTypeListFragment)mAdapter.getItem(mViewPager.getCurrentItem())).scrollToTop();
    }

    private void setInitialItemPosition(int position) {
        mInitialItemPosition = position;
    }

    /**
     * Index 2 is the followers page, the third item the adapter constructor adds (timeline 0,
     * friends 1, followers 2).
     */
    public void setInitialPageFollowers() {
        setInitialItemPosition(2);
    }

    /**
     * A pull reloads both the profile and the list on the visible page.
     */
    private SwipeRefreshLayout.OnRefreshListener mSwipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshUser();
            refreshCurrentItemList();
        }
    };

    /**
     * After a successful load the timeline page (item 0) may request again; onUnCaughtThrowable
     * turns this off on error code 20003.
     */
    protected FuuboBaseAsyncHandler<User> mGetUserHandler = new FuuboBaseAsyncHandler<User>() {
        @Override
        public void onPostExecute(User user) throws Exception {
            setUser(user);
            ((UserInfoItemTimelineFragment)mAdapter.getItem(0)).setRequestEnable(true);
        }

        @Override
        public User parseData(String rawData) throws Exception {
            return User.fromJson(rawData);
        }

        @Override
        protected void onUnCaughtThrowable(Throwable e) {
            // For a null error or a WeiboException, only code 20003 shows the user-not-exists
            // toast and disables the timeline; other Weibo codes show nothing. A JSONException
            // whose text contains that fragment is silent, and every other throwable shows the
            // generic failure toast.
            if (e == null || e instanceof WeiboException) {
                if (20003 ==  WeiboErrorCode.retrieveErrorCode(e)) {
                    if (getActivity() != null) {
                        FuuboToast.makeText(getActivity(), R.string.toast_error_user_not_exists, FuuboToast.ToastType.FAIL, 2000L).show();
                    }
                    ((UserInfoItemTimelineFragment)mAdapter.getItem(0)).setRequestEnable(false);
                }
            } else if (!(e instanceof JSONException) || !e.toString().contains("not close json text, token : {")) {
                if (getActivity() != null) {
                    FuuboToast.makeText(getActivity(),
                            R.string.toast_refresh_userinfo_fail,
                            FuuboToast.ToastType.FAIL,
                            2000L).show();
                }
            }

            // Null once ButterKnife.unbind has run in onDestroyView.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private void refreshCurrentItemList() {
        mAdapter.refreshList(mViewPager.getCurrentItem());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipe_refresh_parallax_header;
    }

    /**
     * refreshUser runs after super.onCreateView and uses whichever of mUser, mScreenName or mUid
     * is set by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = super.onCreateView(inflater, container, savedInstanceState);
        refreshUser();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the four bound fields; mHeaderView and the controllers keep their references.
        ButterKnife.unbind(this);
    }

    @Override
    public void onPageSelected(int position) {
        setStatisticTabSelected(position);
    }

    @Override
    protected void onContentViewPostInflated(View contentView) {
        ButterKnife.bind(this, contentView);
        contentView.setBackgroundColor(getResources().getColor(R.color.window_background_color));

        // Sum of the card's top padding, half the avatar size and the status bar height, minus 5
        // converted by convertDimenToPix. With padding 48, avatar 96, status bar 72 and a
        // conversion of 15, the result is 48 + 48 + 72 - 15 = 153 px.
        final int circleTargetEnd =
                AppData.getDimensionPixelSize(R.dimen.userinfo_card_padding_top) +
                (int)(AppData.getDimension(R.dimen.userinfo_avatar_size) / 2) +
                CommonUtils.getStatusBarHeight(AppData.getContext()) -
                CommonUtils.convertDimenToPix(5);
        mSwipeRefreshLayout.setProgressViewEndTarget(false, circleTargetEnd);

        // parseArguments has to run before the adapter is built, so that the adapter gets the
        // parsed user, uid and screen name.
        setupHeader();
        parseArguments(getArguments());
        mAdapter = new UserInfoPagerAdapter(mUser, mUid, mScreenName, getFragmentManager());
        mAdapter.setScrollTabListener(this);
        mAdapter.setOnItemRefreshListener(this);
        mAdapter.setHeaderTouchDelegate(mHeaderView);
        // disable swiping between pages
        mViewPager.setScrollable(false);
        // A limit of 3 keeps every page alive, so the getItem casts and the refresh calls work on
        // any page.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mInitialItemPosition);
        setStatisticTabSelected(mInitialItemPosition);
        // Pull-to-refresh starts only when the list on the current page cannot scroll further up,
        // that is, when it is at its top.
        mSwipeRefreshLayout.setCanChildScrollUpListener(new SmartSwipeRefreshLayout.CanChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                return ((BaseFuuboTypeListFragment)mAdapter.getItem(mViewPager.getCurrentItem()))
                        .getListView().canScrollVertically(-1);
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(Themes.getThemeColorsArray());
        mSwipeRefreshLayout.setOnRefreshListener(mSwipeRefreshListener);
    }

    @Override
    protected View getHeaderLayout() {
        return mHeaderView;
    }

    /**
     * The header can move up until only the tab bar and the toolbar remain. For a header of 600, a
     * tab bar of 120 and a toolbar of 168, the limit is -600 + 120 + 168 = -312.
     */
    @Override
    protected int calculateHeaderMinTranslation() {
        return -mHeaderHeight + STATISTIC_TAB_HEIGHT + TOOL_BAR_HEIGHT;
    }

    @Override
    protected int getItemMinScrollHeight() {
        return STATISTIC_TAB_HEIGHT + TOOL_BAR_HEIGHT;
    }

    @Override
    protected ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected ParallaxPagerAdapterV4 getPagerAdapter() {
        return mAdapter;
    }

    @Override
    protected void onUpdateScrollHeight() {
        // Exact float equality: the floating bar appears only when the header sits exactly at its
        // limit.
        if (mMinHeaderTranslation == ViewHelper.getTranslationY(mHeaderView)) {
            mFloatingStatisticController.getView().setVisibility(View.VISIBLE);
        } else {
            mFloatingStatisticController.getView().setVisibility(View.GONE);
        }

        // A translation of -156 against a limit of -312 gives a ratio of 0.5; values outside the
        // range are clamped to 0 and 1.
        final float ratio = clamp(ViewHelper.getTranslationY(getHeaderLayout()) / mMinHeaderTranslation,
                0.0f,
                1.0f);
        final Activity activity = getActivity();
        if (activity != null && activity instanceof UserInfoActivity) {
            ((UserInfoActivity) activity).onHeaderTranslate(ratio);
        }
    }

    /**
     * Only a refresh on the visible page stops the indicator.
     */
    @Override
    public void onRefreshComplete(int pagePosition) {
        if (mViewPager != null && pagePosition == mViewPager.getCurrentItem()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefreshStart(int pagePosition) {
        if (pagePosition == mViewPager.getCurrentItem()) {
            // Posting defers setRefreshing(true) to the layout's message queue rather than setting
            // it during the current call.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void onTabSelected(int selectedIndex) {
        // Switching pages cancels the indicator, which belonged to the page being left.
        if (mViewPager.getCurrentItem() != selectedIndex) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        super.setCurrentPageItem(selectedIndex);
    }

    /**
     * Holds the three pages in fixed order. The timeline is keyed by uid and screen name, while
     * friends and followers are keyed by the User object, so setUser updates only those two.
     */
    public static class UserInfoPagerAdapter extends ParallaxPagerAdapterV4 {

        private UserInfoItemTimelineFragment mTimelineFragment;
        private UserInfoItemFriendsFragment mFriendsFragment;
        private UserInfoItemFriendsFragment mFollowersFragment;
        /**
         * Fixed at construction; it can be -1 when the fragment started from a screen name.
         */
        private final long mRequestUid;
        private String mRequestScreenName;
        private User mUser;

        public UserInfoPagerAdapter(User user, long uid, String screenName, FragmentManager fm) {
            super(fm);
            mUser = user;
            mRequestUid = uid;
            mRequestScreenName = screenName;
            initialItems();
            addItem(mTimelineFragment);
            addItem(mFriendsFragment);
            addItem(mFollowersFragment);
        }

        private void initialItems() {
            mTimelineFragment = UserInfoItemTimelineFragment.newInstance(mRequestUid, mRequestScreenName);
            mFriendsFragment = UserInfoItemFriendsFragment.newInstance(mUser, false);
            mFollowersFragment = UserInfoItemFriendsFragment.newInstance(mUser, true);
        }

        public void setUser(User user) {
            mUser = user;
            mFriendsFragment.setUser(mUser);
            mFollowersFragment.setUser(mUser);
        }

        /**
         * Calls refreshFromTop on the page at the given index; pages of any other type are
         * ignored.
         */
        public void refreshList(int position) {
            final Fragment fragment = getItem(position);
            if (fragment instanceof UserInfoItemTimelineFragment) {
                ((UserInfoItemTimelineFragment)fragment).refreshFromTop();
            } else if (fragment instanceof UserInfoItemFriendsFragment) {
                ((UserInfoItemFriendsFragment)fragment).refreshFromTop();
            }
        }
    }
}
