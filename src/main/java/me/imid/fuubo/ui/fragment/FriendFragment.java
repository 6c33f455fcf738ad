/*
 * Lists the followers or the followed accounts of one user in a pull-to-refresh list, paging by a
 * server cursor with COUNT users per request. newInstance packs the user as JSON together with
 * which list to show and whether to load at once, and onCreateView reads these back before it
 * builds the list. A pull-down calls getData(true), starting at cursor 0, and scrolling to the
 * bottom calls getData(false), continuing from mNextCursor. LoadDataHandler fills mUserList, which
 * the adapter shares, and stores the next cursor that onLoadFinish uses to decide whether the end
 * is reached.
 */
package me.imid.fuubo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.ActionBarUtils;
import me.imid.common.utils.listview.ListViewUtils;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.views.ColorToast;
import me.imid.common.views.LoadingFooter.State;
import me.imid.common.views.PullToRefreshListView;
import me.imid.common.views.PullToRefreshListView.PullDownStateListener;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FriendsRequestData;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.FriendActivity;
import me.imid.fuubo.ui.adapter.FriendListAdapter;
import me.imid.fuubo.vendor.weibo.friendships.Friendships;
import me.imid.fuubo.widget.LoadingFooter;

public class FriendFragment extends Fragment {

	private User mUser;
	private boolean mShowFollowers;
	private boolean mInitLoad;

	private PullToRefreshListView mListView;
	private ColorToast mColorToast;
	private List<User> mUserList = new ArrayList<User>();
	private FriendListAdapter mAdapter;
	/**
	 * Number of users asked for per request.
	 */
	private final int COUNT = 40;
	/**
	 * next_cursor from the last response; 0, which is also the initial value, makes onLoadFinish
	 * mark the footer TheEnd.
	 */
	private int mNextCursor;

	private static final String EXTRA_USER = "extra_user";
	private static final String EXTRA_SHOW_FOLLOWERS = "extra_show_followers";
	private static final String EXTRA_INIT_LOAD = "extra_init_load";

	private View mContentView;

	private LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);

	protected PullDownStateListener mPullDownStateListener = new PullDownStateListener() {

		@Override
		public void onRefresh(PullToRefreshListView refreshView) {
			if (!mListView.isRefreshing()) {
				mListView.setRefreshing(true);
				getData(true);
			}
		}
	};

	/**
	 * The user travels as its JSON string in the arguments bundle and is rebuilt by parseArgument.
	 */
	public static FriendFragment newInstance(User user, boolean showFollowers, boolean initLoad) {
		Bundle data = new Bundle();
		data.putString(EXTRA_USER, user.getJson());
		data.putBoolean(EXTRA_SHOW_FOLLOWERS, showFollowers);
		data.putBoolean(EXTRA_INIT_LOAD, initLoad);

		FriendFragment fragment = new FriendFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parseArgument();

		mContentView = inflater.inflate(R.layout.fragment_friend, null);
		findViews();

		mAdapter = new FriendListAdapter(getActivity(), mListView, mColorToast);
		mListView.setAdapter(mAdapter);

		mListView.addFooterView(mLoadingFooter.getView());

		mListView.setIndicatorRes(R.drawable.pullheader_indicator3);
		mListView.getMajorTextView().setTextColor(AppData.getColor(R.color.classE));
		mListView.setPullDownStateListener(mPullDownStateListener);

		ActionBarUtils.findActionBarContainer(getActivity()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListViewUtils.smoothScrollListViewToTop(mListView);
			}
		});

		// The adapter holds mUserList itself, so the handler edits the list and then calls
		// notifyDataSetChanged.
		mAdapter.setData(mUserList);

		mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter) {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);

				// Starting a touch scroll closes the host's drawer; the host activity is cast to
				// FriendActivity here.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					((FriendActivity) FriendFragment.this.getActivity()).closeSmartDrawer();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Also skips while a pull-down refresh runs, so a page request never overlaps a
				// reload from the top.
				if ((mLoadingFooter.getState() != State.Loading) && (mLoadingFooter.getState() != State.TheEnd)
						&& !mListView.isRefreshing()) {
					if ((firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount != 0) {
						if (totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {

							mLoadingFooter.setState(State.Loading);
							getData(false);
						}
					}
				}
			}
		});

		if (mInitLoad) {
			performLoad();
		}

		return mContentView;
	}

	/**
	 * Loads only when nothing is shown yet, so a host can call this repeatedly without reloading.
	 */
	public void performLoad() {
		if (mUserList.isEmpty()) {
			mPullDownStateListener.onRefresh(mListView);
		}
	}

	private void parseArgument() {
		Bundle data = getArguments();

		mShowFollowers = data.getBoolean(EXTRA_SHOW_FOLLOWERS);
		mUser = User.fromJson(data.getString(EXTRA_USER));
		mInitLoad = data.getBoolean(EXTRA_INIT_LOAD);
	}

	private void findViews() {
		mListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
		mColorToast = (ColorToast) mContentView.findViewById(R.id.toast_top);
	}

	private void getData(boolean fromTop) {

		// Example: a pull-down always asks from cursor 0, while a scroll after a response with
		// next_cursor 40 asks from 40.
		int cursor = fromTop ? 0 : mNextCursor;

		try {
			if (mShowFollowers) {
				Friendships.followers(mUser.id, CurrentUser.getToken(), COUNT, cursor, new LoadDataHandler(fromTop));
			} else {
				Friendships.friends(mUser.id, CurrentUser.getToken(), COUNT, cursor, new LoadDataHandler(fromTop));
			}
		} catch (IOException e) {
			onLoadFinish(fromTop);
		}
	}

	/**
	 * The refresh indicator stops only for top reloads. The footer becomes TheEnd when mNextCursor
	 * is 0, and otherwise goes back to Idle through setState with 3000.
	 */
	protected void onLoadFinish(boolean clearAdapter) {
		if (clearAdapter) {
			mListView.setRefreshing(false);
		}
		if (mNextCursor == 0) {
			mLoadingFooter.setState(State.TheEnd);
		} else {
			mLoadingFooter.setState(State.Idle, 3000);
		}
	}

	protected class LoadDataHandler extends FuuboBaseAsyncHandler<FriendsRequestData> {

		protected boolean refreshFromTop;

		public LoadDataHandler(boolean refreshFromTop) {
			this.refreshFromTop = refreshFromTop;
		}

		@Override
		public void onPostExecute(FriendsRequestData result) throws Exception {
			if (result != null) {
				// A reload from the top replaces the list; scroll pages append.
				if (refreshFromTop) {
					mUserList.clear();
					// When the shown user is the selected account itself, a top reload also clears
					// its follower unread count.
					if (mUser.id == CurrentUser.getSelectedUserId()) {
						UnreadCountManager.clearFollower(CurrentUser.getToken());
					}
				}
				mUserList.addAll(result.users);
				mAdapter.notifyDataSetChanged();
				mNextCursor = result.next_cursor;
				onLoadFinish(refreshFromTop);
			}
		}

		@Override
		public FriendsRequestData parseData(String jsonData) throws Exception {
			return new Gson().fromJson(jsonData, FriendsRequestData.class);
		}

		/**
		 * Failure resets only the indicator that started the request: the pull-down header for top
		 * reloads and the footer for scroll pages.
		 */
		@Override
		protected void onUnCaughtThrowable(Throwable t) {
			if (refreshFromTop) {
				mListView.setRefreshing(false);
			} else {
				mLoadingFooter.setState(State.Idle, 3000);
			}
		}
	}
}
