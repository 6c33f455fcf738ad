/*
 * Shows a user's profile page: a header with the user's details above a pull-to-refresh list of
 * that user's statuses, with a footer that loads older statuses when scrolled to. onCreateView
 * wires the list, header, footer, adapter and action bar, then calls onRefresh at once, which
 * requests the newest statuses and reloads the user. getData builds the timeline request,
 * LoadDataHandler puts the results into the adapter, and onLoadFinish returns the pull header or
 * the footer to its resting state. setUser passes the loaded user to the action bar title, the
 * relation label and the header controller.
 */
package me.imid.fuubo.ui.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;

import me.imid.common.data.AppData;
import me.imid.common.utils.ActionBarUtils;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.listview.ListViewUtils;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.views.ColorToast;
import me.imid.common.views.PullToRefreshListView;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.adapter.UserInfoListAdapter;
import me.imid.fuubo.ui.controller.UserinfoHeaderController;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.LoadingFooter;

public class UserInfoFragment extends BaseUserInfoFragment {

    /**
     * Page size for loading more; a pull-to-refresh asks for twice this, 40 statuses.
     */
    private static final int COUNT = 20;
    private PullToRefreshListView mListView;
    private UserInfoListAdapter mAdapter;
    private UserinfoHeaderController mUserinfoHeaderController;

    private TextView mRelationText;
    private ActionBar mActionBar;
    /**
     * 底部状态栏
     */
    private LoadingFooter mLoadingFooter =
            new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);

    public static UserInfoFragment newInstance(final String screen_name) {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_screenname", screen_name);
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    public static UserInfoFragment newInstance(final long uid) {
        UserInfoFragment userInfoFragment = new UserInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("extra_uid", uid);
        userInfoFragment.setArguments(bundle);
        return userInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = inflater.inflate(R.layout.fragment_userinfo, container, false);
        findViews(holder);
        initActionbar();
        // Built after findViews, since it needs mColorToast and mListView.
        mUserinfoHeaderController = new UserinfoHeaderController(getActivity(), mColorToast, mListView);
        mListView.addHeaderView(mUserinfoHeaderController.getView());
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setIndicatorRes(R.drawable.pullheader_indicator3);
        mListView.getMajorTextView().setTextColor(AppData.getColor(R.color.classE));

        // 底部留出透明导航栏的高度
        mListView.setPadding(mListView.getPaddingLeft(),
                mListView.getPaddingTop(),
                mListView.getPaddingRight(),
                mListView.getPaddingBottom() + CommonUtils
                        .getTransparentNavigationBarHeight(me.imid.fuubo.app.AppData.getContext()));

        // Tapping the action bar scrolls the list smoothly back to the top.
        ActionBarUtils.findActionBarContainer(getActivity())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListViewUtils.smoothScrollListViewToTop(mListView);
                    }
                });
        parseIntent();
        mAdapter = new UserInfoListAdapter(getActivity(), mListView, mColorToast);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more only when the footer is neither loading nor at the end, the last row
                // is visible, and the list holds rows beyond its header and footer views, so an
                // empty list never triggers a request.
                if (mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.Loading &&
                        mLoadingFooter.getState() != me.imid.common.views.LoadingFooter.State.TheEnd &&
                        firstVisibleItem + visibleItemCount >= totalItemCount &&
                        totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() +
                        mListView.getFooterViewsCount()) {
                    // 加载更多
                    mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Loading);
                    // Uses the id of the last status minus one as max_id so the last loaded status
                    // is not fetched again: a last id of 1000 asks for statuses up to 999.
                    getData(false, 0L, ((Status) mAdapter.getItem(mAdapter.getCount() - 1)).id - 1);
                }
            }
        });
        mListView.setPullDownStateListener(mPullDownStateListener);
        mPullDownStateListener.onRefresh(mListView);
        return holder;
    }

    /**
     * 初始化 Action Bar
     */
    private void initActionbar() {
        mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        View holder = LayoutInflater.from(getActivity()).inflate(R.layout.userinfo_relationtext, null);
        mRelationText = (TextView) holder.findViewById(R.id.text_relation);
        // The relation label sits at the right of the action bar, vertically centred.
        mActionBar.setCustomView(holder, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    /**
     * A since_id or max_id of 0 is sent as "0"; the refresh path passes both as 0 to ask for the
     * newest statuses.
     */
    protected void getData(boolean refreshFromTop, long since_id, long max_id) {
        try {
            FluentStringsMap params = new FluentStringsMap();
            params.add("access_token", CurrentUser.getCurrentFuuboUser().getToken());
            params.add("since_id", String.valueOf(since_id));
            params.add("max_id", String.valueOf(max_id));
            params.add("count", refreshFromTop ? String.valueOf(COUNT * 2) : String.valueOf(COUNT));

            // Server data uses the uid when one was given (not -1) and the screen name otherwise;
            // Friend data uses the friend's uid; any other type uses the stored account's id.
            if (mDataType == DataType.Server) {
                if (mUid != -1) {
                    params.add("uid", String.valueOf(mUid));
                } else {
                    params.add("screen_name", mScreenName);
                }
            } else if (mDataType == DataType.Friend) {
                params.add("uid", String.valueOf(mFriend.getUid()));
            } else {
                params.add("uid", String.valueOf(mFuuboUser.getId()));
            }

            Statuses.userTimeLine(params, new LoadDataHandler(refreshFromTop));

        } catch (IOException e) {
            e.printStackTrace();
            // A request that cannot be started still resets the pull header or the footer so the
            // list is not left in a loading state.
            onLoadFinish(refreshFromTop);
        }
    }

    protected void onLoadFinish(boolean refreshFromTop, int insertCount) {
        if (refreshFromTop) {
            mListView.setRefreshing(false);
        } else {
            // A load-more that returns no statuses marks the footer TheEnd, which stops further
            // loads from onScroll until a refresh resets it.
            if (insertCount == 0) {
                // 到底了
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.TheEnd);
            } else {
                // Otherwise the footer goes back to Idle, with 3000 passed to setState, so
                // scrolling can trigger the next page.
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
            }
        }
    }

    /**
     * Used when there is no result count, after a null result or a failed start; it never marks
     * the end.
     */
    protected void onLoadFinish(boolean refreshFromTop) {
        if (refreshFromTop) {
            mListView.setRefreshing(false);
        } else {
            mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
        }
    }

    protected PullToRefreshListView.PullDownStateListener mPullDownStateListener =
            new PullToRefreshListView.PullDownStateListener() {

                @Override
                public void onRefresh(PullToRefreshListView listView) {
                    // Ignores a refresh while one is running, so a second pull does not send
                    // duplicate requests.
                    if (!mListView.isRefreshing()) {
                        mListView.setRefreshing(true);
                        getData(true, 0, 0);
                        refreshUser();
                        // Resets the footer from TheEnd or Loading, since the refresh replaces the
                        // whole list.
                        mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle);
                    }
                }
            };

    /**
     * Carries whether its request was a refresh, so results either replace the list or are
     * appended to it.
     */
    protected class LoadDataHandler extends FuuboBaseAsyncHandler<Status.StatusRequestData> {

        protected boolean refreshFromTop;

        protected int insertCount;

        public LoadDataHandler(boolean refreshFromTop) {
            this.refreshFromTop = refreshFromTop;
        }

        @Override
        public void onPostExecute(Status.StatusRequestData result) throws Exception {
            if (result != null) {
                if (refreshFromTop) {
                    // A refresh clears old statuses before adding the new page; a load-more
                    // appends to the existing ones.
                    mAdapter.clear();
                }
                mAdapter.addAll(result.statuses);
                mAdapter.notifyDataSetChanged();

                insertCount = result.statuses.size();
                onLoadFinish(refreshFromTop, insertCount);
            } else {
                onLoadFinish(refreshFromTop);
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            // Any failure only resets the loading indicator; the list keeps its current contents.
            if (refreshFromTop) {
                mListView.setRefreshing(false);
            } else {
                mLoadingFooter.setState(me.imid.common.views.LoadingFooter.State.Idle, 3000);
            }
        }

        @Override
        public Status.StatusRequestData parseData(String data) throws Exception {
            // The whole response is parsed into StatusRequestData with Gson; its statuses list is
            // what the adapter receives.
            return new Gson().fromJson(data, Status.StatusRequestData.class);
        }
    }

    protected void findViews(View holder) {
        mListView = (PullToRefreshListView) holder.findViewById(R.id.userinfo_list);
        mColorToast = (ColorToast) holder.findViewById(R.id.toast_top);
    }

    @Override
    protected void setUser(User user) {
        if (user != null) {
            mActionBar.setTitle(user.screen_name);
            // For one's own profile the relation label is left untouched.
            if (user.getId() != CurrentUser.getSelectedUserId()) {
                mRelationText.setVisibility(View.VISIBLE);
                // Mutual following and being followed each have their own text; if the user does
                // not follow the viewer, the label is made INVISIBLE, which still keeps its space
                // in the action bar.
                if (user.following && user.follow_me) {
                    mRelationText.setText(R.string.userinfo_relation_follow_eachother);
                } else if (user.follow_me) {
                    mRelationText.setText(R.string.userinfo_relation_follow_me);
                } else {
                    mRelationText.setVisibility(View.INVISIBLE);
                }
            }
            // The header controller receives every non-null user, one's own included; a null user
            // changes nothing.
            mUserinfoHeaderController.setUser(user);
        }
    }

    public UserInfoListAdapter getAdapter() {
        return mAdapter;
    }
}
