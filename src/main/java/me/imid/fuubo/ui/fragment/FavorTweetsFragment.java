/*
 * Shows the current account's favorited posts in a pull-to-refresh list. On the first resume it
 * fills the list from the local favorites table, and it falls back to a network refresh when that
 * table yields nothing. Network pages are requested through Favorites.favorites with a
 * LoadDataHandler, which filters and stores each page in parseData and appends it to the adapter
 * in onPostExecute. mLastPage and mEarliestFavTime are shared by scroll paging, pull-down refresh
 * and the DB load: the first picks the next page number, and the second drops fetched entries that
 * are not older than the last one shown.
 */
package me.imid.fuubo.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import me.imid.common.utils.ActionBarUtils;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.utils.listview.ListViewUtils;
import me.imid.common.views.ColorToast;
import me.imid.common.views.ColorToast.ToastColor;
import me.imid.common.views.LoadingFooter.State;
import me.imid.common.views.PullToRefreshListView;
import me.imid.common.views.PullToRefreshListView.PullDownStateListener;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.FavoriteDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.Favorite;
import me.imid.fuubo.type.Favorite.FavoritesRequestData;
import me.imid.fuubo.ui.adapter.FavTweetsListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListFragment;
import me.imid.fuubo.vendor.weibo.Favorites;
import me.imid.fuubo.widget.LoadingFooter;
import me.imid.ui.utils.viewimagedownloader.DebugLog;

/**
 * 微博 收藏微博列表fragment
 *
 *
 */
public class FavorTweetsFragment extends BaseFuuboTypeListFragment<Favorite, PullToRefreshListView> {
	private FavoriteDataHelper mFavDataHelper;
	/**
	 * Preference key for the last page that loaded successfully; initViews reads it back into
	 * mLastPage.
	 */
	private static final String PRF_LAST_PAGE = "pref_key_fav_tweets_last_page_record";
	/**
	 * The selected user id is appended, so each account has its own flag; it defaults to true, so
	 * the first view for an account wipes that account's cached favorites once.
	 */
	private static final String PRF_NEED_CLEAR_FAV_DB = "pref_key_tweets_need_clear_db";

	private static final int ITEM_COUNT_CUR_PAGE = 50;

	private ColorToast mTopToast;
	private boolean mIsFirstCreated = true;
	private int mLastPage = 1;
	/**
	 * Favorited time of the last (oldest) entry shown; parseData drops any fetched entry at or
	 * after it. Example: with 1000 stored, fetched entries at 1200 or 1000 are removed and one at
	 * 900 is kept.
	 */
	private long mEarliestFavTime = Long.MAX_VALUE;

	/**
	 * mEarliestFavTime must be reset before page 1 is requested, otherwise every favorite newer
	 * than the oldest one shown would be filtered out of the fresh page.
	 */
	public void refresh() {
		mEarliestFavTime = Long.MAX_VALUE;
		loadFirstPage();
	}

	private void loadFirstPage() {
		mLastPage = 1;
		onLoadPage(mLastPage);
	}

	/**
	 * Covers only exceptions thrown while issuing the request; errors in the response arrive
	 * through LoadDataHandler.onUnCaughtThrowable instead.
	 */
	private void onLoadPage(int page) {
		try {
			loadPage(page);
		} catch (Exception e) {
			e.printStackTrace();
			onLoadFinish();
			onUnCaughtThrowable(e);
		}
	}

	private void onTheEnd() {
		mLoadingFooter.setState(State.TheEnd);
	}

	private void onLoadFinish() {
		mListView.setRefreshing(false);
		mListView.setPullDownEnabled(true);
		mLoadingFooter.setState(State.Idle);
	}

	/**
	 * A WeiboException shows its own error text, and anything else shows the generic string, each
	 * in a red toast for 2500 ms.
	 */
	private void onUnCaughtThrowable(Throwable t) {
		if (t instanceof WeiboException) {
			mTopToast.makeText(((WeiboException) t).getError(), ToastColor.RED, 2500);
		} else {
			mTopToast.makeText(R.string.favorite_unknow_error, ToastColor.RED, 2500);
		}
		DebugLog.e(t.toString());
		if (mListView.isRefreshing()) {
			mListView.setRefreshing(false);
		}
	}

	private void loadPage(int page) throws Exception {
		Favorites.favorites(CurrentUser.getToken(), page, ITEM_COUNT_CUR_PAGE, new LoadDataHandler(page));
	}

	private Cursor queryFromDB() {
		return mFavDataHelper.getList(CurrentUser.getSelectedUserId());
	}

	private void loadFromDB() {
		CommonUtils.executeAsyncTask(new DBLoadTask());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the first resume reads the database; later resumes keep whatever the list already
		// holds.
		if (mIsFirstCreated) {
			mIsFirstCreated = false;
			loadFromDB();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fav_tweets;
	}

	@Override
	protected BaseFuuboTypeListAdapter<Favorite> newAdapter() {
		return new FavTweetsListAdapter(getActivity(), mListView, mTopToast);
	}

	@Override
	protected void initViews(View contentView) {
		mFavDataHelper = new FavoriteDataHelper();

		mTopToast = (ColorToast) mContentView.findViewById(R.id.toast_top);

		mLastPage = PreferenceUtils.getPrefInt(PRF_LAST_PAGE, 1);
		// Consumes the per-account flag: the table is emptied and the flag is set to false so this
		// happens once per account.
		if (PreferenceUtils.getPrefBoolean(PRF_NEED_CLEAR_FAV_DB + CurrentUser.getSelectedUserId(), true)) {
			mFavDataHelper.deleteAll(CurrentUser.getSelectedUserId());
			PreferenceUtils.setPrefBoolean(PRF_NEED_CLEAR_FAV_DB + CurrentUser.getSelectedUserId(), false);
		}
	}

	private LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);

	protected PullDownStateListener mPullDownStateListener = new PullDownStateListener() {

		@Override
		public void onRefresh(PullToRefreshListView refreshView) {
			// The guard keeps a second pull from starting a refresh while one is running or while
			// DBLoadTask has pull-down disabled.
			if (mAdapter != null && !mListView.isRefreshing() && mListView.isPullDownEnabled()) {
				mListView.setRefreshing(true);
				FavorTweetsFragment.this.refresh();
				// Setting the footer to Idle lets a list that was marked TheEnd page again after
				// the refresh.
				mLoadingFooter.setState(State.Idle);
			}
		}
	};

	@Override
	protected void initListView(PullToRefreshListView refreshListView) {
		refreshListView.addFooterView(mLoadingFooter.getView());
		refreshListView.getMajorTextView().setTextColor(AppData.getColor(R.color.classE));
		refreshListView.setIndicatorRes(R.drawable.pullheader_indicator3);
		refreshListView.setPullDownStateListener(mPullDownStateListener);
		refreshListView.setPullDownEnabled(true);

		// Bottom padding grows by the transparent navigation bar height so the last rows are not
		// hidden behind it.
		mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(),
				mListView.getPaddingBottom() + CommonUtils.getTransparentNavigationBarHeight(AppData.getContext()));

		ActionBarUtils.findActionBarContainer(getActivity()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ListViewUtils.smoothScrollListViewToTop(mListView);
			}
		});
	}

	@Override
	protected void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoadingFooter.getState() != State.Loading && mLoadingFooter.getState() != State.TheEnd) {
			// Pages only when the last visible row reaches the end of the list. Example: with one
			// header and one footer, totalItemCount 2 means no data rows, so the check below skips
			// loading.
			if ((firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount != 0) {
				int headerViews = mListView.getHeaderViewsCount();
				if (totalItemCount != headerViews + mListView.getFooterViewsCount()) {

					mLoadingFooter.setState(State.Loading);
					// mLastPage changes only on a successful response, so after a failure the next
					// scroll asks for the same page again.
					onLoadPage(mLastPage + 1);
				}
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// A change of selected user resets paging and reloads the new account's cached favorites.
		if (observable instanceof CurrentUser.UserObservable) {
			mLastPage = 1;
			mAdapter.clear();
			mListView.setRefreshing(false);
			loadFromDB();
		}
	}

	private class LoadDataHandler extends FuuboBaseAsyncHandler<List<Favorite>> {
		private int loadPage;

		public LoadDataHandler(int loadPage) {
			this.loadPage = loadPage;
		}

		@Override
		public void onPostExecute(List<Favorite> result) throws Exception {
			if (result == null) {
				onLoadFinish();
			} else {
				// Page 1 replaces the list; later pages append.
				if (loadPage == 1) {
					mAdapter.clear();
				}
				mAdapter.addAll(result);
				if (result.size() > 0) {
					mEarliestFavTime = result.get(result.size() - 1).getFavoritedTimeInMillis();
				}
				mLastPage = loadPage;
				PreferenceUtils.setPrefInt(PRF_LAST_PAGE, loadPage);
				onLoadFinish();
				// An empty page marks the end so onScroll stops requesting; this must follow
				// onLoadFinish, which would otherwise overwrite TheEnd with Idle.
				if (result.size() == 0) {
					onTheEnd();
				}
			}
		}

		/**
		 * Runs before onPostExecute. It removes deleted statuses and entries already covered by
		 * mEarliestFavTime, and marks the rest as favorited. The same filtered list is stored in
		 * the database and then returned for display.
		 */
		@Override
		public List<Favorite> parseData(String jsonData) throws Exception {
			FavoritesRequestData favoritesData = new Gson().fromJson(jsonData, FavoritesRequestData.class);
			Iterator<Favorite> iterator = favoritesData.favorites.iterator();
			while (iterator.hasNext()) {
				Favorite favorite = iterator.next();
				if (favorite.getStatus().isDeleted() || favorite.getFavoritedTimeInMillis() >= mEarliestFavTime) {
					iterator.remove();
				} else {
					favorite.getStatus().setFavorited(true);
				}
			}
			// On page 1 the account's rows are cleared first, so the table mirrors the fresh first
			// page instead of accumulating stale entries.
			if (loadPage == 1) {
				mFavDataHelper.deleteAll(CurrentUser.getSelectedUserId());
			}
			mFavDataHelper.bulkInsert(CurrentUser.getSelectedUserId(), favoritesData.favorites);
			return favoritesData.favorites;
		}

		@Override
		protected void onUnCaughtThrowable(Throwable t) {
			FavorTweetsFragment.this.onUnCaughtThrowable(t);
		}
	}

	/**
	 * Returns null when there is no cursor, no rows or any row fails to parse; DBLoadTask treats
	 * null as a signal to refresh from the network. The cursor is closed on every path.
	 */
	private List<Favorite> loadAllFromCursor() {
		List<Favorite> result = new LinkedList<Favorite>();
		Cursor cursor = queryFromDB();
		if (cursor == null || cursor.getCount() == 0) {
			result = null;
			if (cursor != null) {
				cursor.close();
			}
		} else {
			cursor.moveToFirst();

			try {
				do {
					Favorite fav = Favorite.fromCursorWithoutCache(cursor);
					result.add(fav);
				} while (cursor.moveToNext());
			} catch (Exception e) {
				result = null;
			} finally {
				cursor.close();
			}
		}

		return result;
	}

	private class DBLoadTask extends AsyncTask<Void, Void, List<Favorite>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pull-down is disabled while the table is read so a manual refresh cannot race with
			// the DB load.
			mListView.setRefreshing(true);
			mListView.setPullDownEnabled(false);
			mAdapter.clear();
		}

		@Override
		protected List<Favorite> doInBackground(Void... params) {
			return loadAllFromCursor();
		}

		@Override
		protected void onPostExecute(List<Favorite> result) {
			super.onPostExecute(result);
			mListView.setPullDownEnabled(true);
			if (result != null) {
				mListView.setRefreshing(false);
				mAdapter.addAll(result);
				if (result.size() > 0) {
					mEarliestFavTime = result.get(result.size() - 1).getFavoritedTimeInMillis();
				}
			} else {
				// If the cache was empty or unreadable, the list is loaded from the network.
				refresh();
			}
		}
	}
}
