/*
 * Fills one page of a parallax-header profile pager with the friends or followers of a user,
 * fetched twenty at a time from the Weibo friendships API with a cursor. onCreateView parses the
 * arguments from newInstance and then triggers the first refresh. Scrolling to the end of the list
 * requests the next page, and LoadDataHandler appends the results, stores next_cursor and updates
 * the loading footer. The list carries a zero-height TouchForwardingView header whose height the
 * pager drives, plus a hidden error header that appears when the API reports the uid error code.
 * Refresh completion is reported to the pager's listener together with this page's position.
 */
package me.imid.fuubo.ui.fragment.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Observable;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.ViewUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.FriendsRequestData;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.adapter.FriendListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListFragment;
import me.imid.fuubo.vendor.weibo.WeiboErrorCode;
import me.imid.fuubo.vendor.weibo.friendships.Friendships;
import me.imid.fuubo.widget.LoadingFooter;
import me.imid.fuubo.widget.SpaceView;

import moe.melrivio.parallaxheaderviewpager.base.OnItemRefreshListener;
import moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.RefreshableItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.ScrollTabHolder;
import moe.melrivio.parallaxheaderviewpager.view.TouchForwardingView;

public class UserInfoItemFriendsFragment
        extends BaseFuuboTypeListFragment<User, ListView>
        implements ParallaxPagerItemFragmentBase, RefreshableItemFragmentBase {
    /**
     * Page index reported to the pager. parseArguments sets it to 2 for followers and 1 for
     * friends.
     */
    private int mPosition;

    private LoadingFooter mLoadingFooter;

    private SpaceView mListFooterPlaceHolder;

    private ViewGroup.LayoutParams mHeaderLayoutParams;

    private TouchForwardingView mHeaderView;

    // mHeaderView 收到的触摸事件通过 TouchEventDelegate 转发给此 View
    private View mHeaderTouchDelegateView;

    /**
     * Cursor from the last response. A value of 0 means there are no more pages, and onLoadFinish
     * turns that into the TheEnd footer state.
     */
    private int mNextCursor;

    private boolean mIsFollowersPage;

    private ScrollTabHolder mScrollTabHolder;

    private User mUser;

    /**
     * Set after the first successful top refresh. After that, setUser no longer triggers a load.
     */
    private boolean mAlreadyRequestDataOnce = false;

    // Used for onRefreshComplete callback
    private OnItemRefreshListener mRefreshCompleteListener;

    private View mLayoutUidError;

    public UserInfoItemFriendsFragment() {
        super();
        // Built with the application context in the constructor, so the footer already exists when
        // initListView adds its view to the list.
        mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);
    }

    public static UserInfoItemFriendsFragment newInstance(User user, boolean followersPage) {

        // Capacity hint: one entry for the page flag, two when the user JSON is included.
        Bundle bundle = new Bundle(user == null ? 1 : 2);
        bundle.putBoolean("extra_followers_page", followersPage);

        if (user != null) {
            bundle.putString("extra_user", user.getJson());
        }

        UserInfoItemFriendsFragment fragment = new UserInfoItemFriendsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Creates the spacer footer lazily and adds it to the list only once. Returns null while there
     * is no activity or list, so callers must check for null.
     */
    private SpaceView getListFooterPlaceHolder() {
        SpaceView view = null;
        if (getActivity() != null && mListView != null) {

            if (mListFooterPlaceHolder == null) {
                mListFooterPlaceHolder = new SpaceView(getActivity());
                mListView.addFooterView(mListFooterPlaceHolder);
            }
            view = mListFooterPlaceHolder;
        }

        return view;
    }

    private void parseArguments(Bundle arguments) {
        if (arguments != null) {
            mIsFollowersPage = arguments.getBoolean("extra_followers_page");

            if (mIsFollowersPage) {
                mPosition = 2;
            } else {
                mPosition = 1;
            }

            // A missing user is allowed here. refreshFromTop then only clears the refresh
            // indicator until setUser supplies a user.
            String userJson = arguments.getString("extra_user");
            if (userJson != null) {
                mUser = User.fromJson(arguments.getString("extra_user"));
            }

        } else {
            // Without arguments the fragment cannot decide which list to show, so it must be
            // created with the arguments that newInstance builds.
            throw new IllegalStateException("should initial this fragment with specific arguments");
        }
    }

    private void getData(boolean refreshFromTop) {

        // A top refresh always starts from cursor 0; paging continues from the cursor of the
        // previous response.
        int cursor = refreshFromTop ? 0 : mNextCursor;

        FuuboBaseAsyncHandler handler = new LoadDataHandler(refreshFromTop);

        try {
            if (mIsFollowersPage) {
                // The page size of 20 matches the check in LoadDataHandler that ends paging when
                // fewer users come back.
                Friendships.followers(mUser.id, CurrentUser.getToken(), 20, cursor, handler);
            } else {
                Friendships.friends(mUser.id, CurrentUser.getToken(), 20, cursor, handler);
            }
        } catch (IOException ex) {
            // If the request cannot be issued, the indicator and footer are reset as if the load
            // had finished.
            onLoadFinish(refreshFromTop);
        }
    }

    private void onLoadFinish(boolean refreshFromTop) {
        if (refreshFromTop) {
            hideRefreshingIndicator();
        }

        // A cursor of 0 ends paging. Any other value puts the footer back to Idle, so onScroll may
        // request the next page.
        if (mNextCursor == 0) {
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
        } else {
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
        }
    }

    private void hideRefreshingIndicator() {
        if (mRefreshCompleteListener != null) {
            mRefreshCompleteListener.onRefreshComplete(mPosition);
        }
    }

    private void indicateUidError() {
        if (mLayoutUidError != null) {
            mLayoutUidError.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView) mLayoutUidError.findViewById(R.id.icon);
            imageView.setImageDrawable(AppData.getDrawable(R.mipmap.toast_none_fuubo));

            if (getListView() != null) {
                getListView().setVerticalScrollBarEnabled(false);
            }

            // Posted so the calculation runs after layout, when the list and the error view have
            // measured heights.
            mLayoutUidError.post(new Runnable() {
                @Override
                public void run() {
                    if (getListFooterPlaceHolder() != null && getListView() != null && mLayoutUidError != null && getActivity() != null) {
                        // The spacer gets whatever remains of the list height after the navigation
                        // bar, the error view and its margins, the toolbar, the statistic card and
                        // the loading footer. For example, 1800 − 96 − 300 − 40 − 40 − 168 − 200 −
                        // 120 leaves 836 px. A result below 0 is clamped to 0.
                        int height = getListView().getHeight()
                                - CommonUtils.getTransparentNavigationBarHeight(AppData.getContext())
                                - mLayoutUidError.getHeight()
                                - ViewUtils.getViewMarginTop(mLayoutUidError)
                                - ViewUtils.getViewMarginBottom(mLayoutUidError)
                                - ((BaseFuuboActivity) getActivity()).getToolBarHeight()
                                - AppData.getResources().getDimensionPixelSize(R.dimen.userinfo_card_statistic_height)
                                - mLoadingFooter.getView().getHeight();
                        height = Math.max(0, height);
                        getListFooterPlaceHolder().setHeight(height).apply();
                    }
                }
            });

        }
    }

    public void refreshFromTop() {
        // With no user there is nothing to fetch, so the pager's refresh indicator is cleared at
        // once.
        if (mUser == null) {
            hideRefreshingIndicator();
        } else {
            getData(true);
        }
    }

    public void setUser(User user) {
        this.mUser = user;

        if (!mAlreadyRequestDataOnce) {
            // 第一次加载数据
            refreshFromTop();
        }
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void updateHeaderHeight(int headerHeight) {
        // mHeaderLayoutParams is only set in initListView, so calls made before the list is built
        // are ignored.
        if (mHeaderLayoutParams != null) {
            mHeaderLayoutParams.height = headerHeight;
            mHeaderView.setLayoutParams(mHeaderLayoutParams);

            if (mHeaderTouchDelegateView != null) {
                // A new delegate is installed only when none exists or the delegate view has
                // changed, so repeated height updates keep the current one.
                if (mHeaderView.getTouchEventDelegate() == null || mHeaderTouchDelegateView != mHeaderView.getTouchEventDelegate().getDelegateView()) {
                    mHeaderView.setTouchEventDelegate(new TouchForwardingView.TouchEventDelegate(mHeaderTouchDelegateView));
                }
            }
        }
    }

    @Override
    public void setHeaderDelegate(View view) {
        mHeaderTouchDelegateView = view;
    }

    @Override
    public void onSettleAfterSelected() {
        // no need to do anything
    }

    @Override
    public void onAboutToScrollOffScreen() {
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void adjustScroll(int scrollHeight, int minHeight) {
        // Scrolls so that list item 1, the error header after the touch header, sits scrollHeight
        // pixels from the top, keeping this page aligned with the shared header. It is skipped
        // only when scrollHeight equals minHeight and the list is already past its first row.
        if (mListView != null && (minHeight != scrollHeight || mListView.getFirstVisiblePosition() < 1)) {
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setSelectionFromTop(1, scrollHeight);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo_timeline;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Parsed before the base view is created and before the first refresh, because getData
        // reads mIsFollowersPage and mUser.
        parseArguments(getArguments());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshFromTop();

        return view;
    }

    @Override
    protected void initViews(View view) {
        ButterKnife.bind(this, view);
    }

    @Override
    protected BaseFuuboTypeListAdapter<User> newAdapter() {
        return new FriendListAdapter(getActivity());
    }

    @Override
    protected void initListView(ListView listView) {
        // Added before the spacer footer that getListFooterPlaceHolder may add later, so the
        // loading footer sits above it.
        listView.addFooterView(mLoadingFooter.getView());

        // Setup header view
        LinearLayout containerHeader = new LinearLayout(getActivity());
        containerHeader.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        containerHeader.setOrientation(LinearLayout.VERTICAL);
        mHeaderView = new TouchForwardingView(getActivity());
        // Starts at height 0; updateHeaderHeight later sets it to the pager's header height.
        mHeaderLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        containerHeader.addView(mHeaderView, mHeaderLayoutParams);
        listView.addHeaderView(containerHeader);

        // Setup UID_ERROR header view
        View viewHeaderUidError = mInflater.inflate(R.layout.listheader_friend_uid_error, null);
        mLayoutUidError = viewHeaderUidError.findViewById(R.id.layout_uid_error);
        mLayoutUidError.setVisibility(View.GONE);
        listView.addHeaderView(viewHeaderUidError);

        // set bottom padding of list view, leaving room for the transparent navigation bar
        int paddingLeft = listView.getPaddingLeft();
        int paddingTop = listView.getPaddingTop();
        int paddingRight = listView.getPaddingRight();
        int paddingBottom = listView.getPaddingBottom();

        // Falls back to the application context when the fragment has no activity.
        Context context = getActivity() == null ? AppData.getContext() : getActivity();
        listView.setPadding(paddingLeft, paddingTop, paddingRight,
                paddingBottom + CommonUtils.getTransparentNavigationBarHeight(context));
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollTabHolder != null) {
            // Every scroll is forwarded with this page's position so the pager can move its shared
            // header.
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }

        // True once the last visible row reaches the adapter's total, which counts headers and
        // footers.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        // Loads more only when the footer is neither loading nor at the end and the list holds
        // real rows. For example, 2 headers and 1 footer give a total of 3, which equals the
        // header and footer count, so no request is made.
        if (loadMore
                && mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.Loading
                && mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.TheEnd
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Loading);
            getData(false);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
    }

    @Override
    public void setOnRefreshCompleteListener(OnItemRefreshListener refreshCompleteListener) {
        mRefreshCompleteListener = refreshCompleteListener;
    }

    /**
     * Handles one request. refreshFromTop records which kind of load created it, so success and
     * failure handling match that call.
     */
    protected class LoadDataHandler extends FuuboBaseAsyncHandler<FriendsRequestData> {
        protected boolean refreshFromTop;

        public LoadDataHandler(boolean fromTop) {
            this.refreshFromTop = fromTop;
        }

        @Override
        public FriendsRequestData parseData(String json) throws Exception {
            return JSON.parseObject(json, FriendsRequestData.class);
        }

        @Override
        public void onPostExecute(FriendsRequestData result) throws Exception {
            // A null result leaves both the footer and the refresh indicator unchanged.
            if (result == null) {
                return;
            } else {
                if (refreshFromTop) {
                    // A top refresh replaces the list instead of appending to it.
                    mAdapter.clear();
                    // clear the unread follower count only for the selected user's own list
                    if (mUser.id == CurrentUser.getSelectedUserId()) {
                        UnreadCountManager.clearFollower(CurrentUser.getToken());
                    }

                    mAlreadyRequestDataOnce = true;

                    // Fewer than 20 users marks the end here, but onLoadFinish below sets the
                    // footer again from next_cursor, so the cursor decides the final state.
                    if (result.users.size() < 20) {
                        mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
                    }
                }

                mAdapter.addAll(result.users);
                mAdapter.notifyDataSetChanged();

                // Stored before onLoadFinish, which reads it to choose between TheEnd and Idle.
                mNextCursor = result.next_cursor;

                onLoadFinish(refreshFromTop);
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            if (t != null && t.toString() != null) {
                // The error code is pulled from the throwable's text, and only this code shows the
                // error header.
                int code = WeiboErrorCode.retrieveErrorCode(t.toString());
                if (21335 == code) { // invalid uid
                    indicateUidError();
                }
            }

            // A failed top refresh only stops the pager's indicator. A failed page load puts the
            // footer back to Idle, so a later scroll can retry.
            if (refreshFromTop) {
                hideRefreshingIndicator();
            } else {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
            }
        }


    }
}
