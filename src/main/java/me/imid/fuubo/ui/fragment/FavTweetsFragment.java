/*
 * Shows the current user's favorited posts in a ListView, filled from a local database cache on
 * the first resume and then from paged network requests of 20 items. A background DB task reads
 * the cached favorites, and if it finds none it falls back to refresh, which fetches page 1.
 * Scrolling to the end requests the next page. Each response is filtered against mEarliestFavTime,
 * written to the database (page 1 first deletes the user's rows) and appended to the adapter. The
 * scroll, refresh and response paths share mLastPage, mEarliestFavTime and the loading footer
 * state, and the last loaded page is saved in preferences.
 */
package me.imid.fuubo.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.views.LoadingFooter;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.FavoriteDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.ui.adapter.FavTweetsListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListFragment;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.weibo.Favorites;
import me.imid.fuubo.widget.FuuboToast;

public class FavTweetsFragment extends BaseFuuboTypeListFragment<Favorite, ListView> {

    private static final int USER_AVATAR_SIZE = AppData.getResources().getDimensionPixelSize(R.dimen.timeline_user_avatar_size);

    private FavoriteDataHelper mFavDataHelper;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Pull-to-refresh acts only once the adapter exists. It also resets the footer to Idle, so a
     * TheEnd state left by an earlier load no longer blocks scroll loading.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (mAdapter != null) {
                mSwipeRefreshLayout.setRefreshing(true);
                refresh();
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            }
        }
    };

    /**
     * Keeps the cache load in onResume to the first resume only.
     */
    private boolean mIsFirstCreated = true;

    /**
     * Page of the most recent request. onScroll pre-increments it, and failures roll it back by
     * one so the same page is retried.
     */
    private int mLastPage = 1;

    /**
     * Favorited time of the last item added to the list; responses drop entries at or after it.
     * For example, with a bound of 1000, items at 1000 or 1200 are dropped and 900 is kept.
     * Long.MAX_VALUE lets everything through.
     */
    private long mEarliestFavTime = Long.MAX_VALUE;

    private me.imid.fuubo.widget.LoadingFooter mLoadingFooter = new me.imid.fuubo.widget.LoadingFooter(AppData.getContext(),
            me.imid.fuubo.widget.LoadingFooter.Theme.Light);

    /**
     * The bound is reset before page 1 so the fresh first page is not filtered against the old
     * list.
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
     * If sending the request throws, the page counter steps back. For example, a failure on page 3
     * leaves mLastPage at 2, so the next scroll asks for 3 again.
     */
    private void onLoadPage(int page) {
        try {
            loadPage(page);
        } catch (Exception e) {
            e.printStackTrace();
            mLastPage = page - 1;
            onLoadFinish();
            onUnCaughtThrowable(e);
        }
    }

    private void onTheEnd() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void onLoadFinish() {
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }

    /**
     * The toast is shown only while attached to an activity, but the spinner and footer are always
     * reset so loading can resume.
     */
    private void onUnCaughtThrowable(Throwable t) {
        if (t instanceof WeiboException) {
            if (getActivity() != null)
                FuuboToast.makeText(getActivity(), ((WeiboException) t).getError(), FuuboToast.ToastType.FAIL, 5000).show();
        } else {
            if (getActivity() != null)
                FuuboToast.makeText(getActivity(), R.string.favorite_unknow_error, FuuboToast.ToastType.FAIL, 5000).show();
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }

    /**
     * The handler keeps the page number so its callbacks know whether to replace or append, and
     * which page to roll back.
     */
    private void loadPage(int page) throws Exception {
        Favorites.favorites(CurrentUser.getToken(), page, 20, new LoadDataHandler(page));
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
        if (mIsFirstCreated) {
            mIsFirstCreated = false;
            loadFromDB();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timeline;
    }

    @Override
    protected BaseFuuboTypeListAdapter<Favorite> newAdapter() {
        return new FavTweetsListAdapter(getActivity(), mListView);
    }

    @Override
    protected void initViews(View contentView) {
        mFavDataHelper = new FavoriteDataHelper();
        // Restores the last loaded page from preferences. refresh and loadFirstPage later set it
        // back to 1.
        mLastPage = PreferenceUtils.getPrefInt("pref_key_fav_tweets_last_page_record", 1);
        // Per-user flag, defaulting to true. The first time a user's fragment is set up, that
        // user's cached favorites are deleted once, and the flag is then stored as false.
        if (PreferenceUtils.getPrefBoolean("pref_key_tweets_need_clear_db" + CurrentUser.getSelectedUserId(), true)) {
            mFavDataHelper.deleteAll(CurrentUser.getSelectedUserId());
            PreferenceUtils.setPrefBoolean("pref_key_tweets_need_clear_db" + CurrentUser.getSelectedUserId(), false);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(Themes.getThemeColorsArray());
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
    }

    @Override
    protected void initListView(ListView listView) {
        listView.addFooterView(mLoadingFooter.getView());
        // Adds the transparent navigation bar height to the bottom padding. It uses the app
        // context when no activity is attached.
        mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(),
                mListView.getPaddingRight(), mListView.getPaddingBottom() +
                        CommonUtils.getTransparentNavigationBarHeight(getActivity() == null ? AppData.getContext() : getActivity()));
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips while a page is in flight or the end was reached, so each page is requested only
        // once.
        if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        // Fires when the last row is visible. It ignores an empty list and a list holding only
        // header and footer views. For example, with 0 headers and 1 footer, a total of 1 loads
        // nothing, so the footer alone cannot start page 2.
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
            onLoadPage(++mLastPage);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // On a user switch, clears the list and reloads that user's cached favorites.
        if (observable instanceof CurrentUser.UserObservable) {
            mAdapter.clear();
            mSwipeRefreshLayout.setRefreshing(false);
            loadFromDB();
        }
    }

    /**
     * Returns null for a missing cursor, no rows, a read error, or no usable rows. Rows whose
     * favorite or status is null are skipped, and the caller treats null as a signal to go to the
     * network.
     */
    private List<Favorite> loadAllFromCursor() {
        List<Favorite> list = new LinkedList<>();
        Cursor cursor = queryFromDB();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            list = null;
        } else {
            cursor.moveToFirst();
            try {
                do {
                    Favorite favorite = Favorite.fromCursorWithoutCache(cursor);
                    if (favorite != null && favorite.getStatus() != null) {
                        list.add(favorite);
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {
                return null;
            } finally {
                cursor.close();
            }
        }
        return list == null || list.isEmpty() ? null : list;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground reads the database.
     * Turning the spinner on is posted to the view's message queue instead of being set directly.
     */
    private class DBLoadTask extends AsyncTask<Void, Void, List<Favorite>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            mAdapter.clear();
        }

        @Override
        protected List<Favorite> doInBackground(Void... params) {
            return loadAllFromCursor();
        }

        @Override
        protected void onPostExecute(List<Favorite> result) {
            super.onPostExecute(result);
            mSwipeRefreshLayout.setRefreshing(false);
            // An empty cache triggers a network fetch of page 1 with the spinner on.
            if (result == null) {
                mSwipeRefreshLayout.setRefreshing(true);
                refresh();
            } else {
                mAdapter.addAll(result);
                if (result.size() > 0) {
                    // The last cached item's time becomes the bound used to filter the next
                    // network page.
                    mEarliestFavTime = result.get(result.size() - 1).getFavoritedTimeInMillis();
                }
            }
        }
    }

    /**
     * parseData filters the response and writes it to the database, onPostExecute applies it to
     * the list, and onUnCaughtThrowable rolls back the page and reports the error.
     */
    private class LoadDataHandler extends FuuboBaseAsyncHandler<List<Favorite>> {
        private int loadPage;

        public LoadDataHandler(int page) {
            loadPage = page;
        }

        @Override
        public void onPostExecute(List<Favorite> result) throws Exception {
            // A null result only ends the loading state and leaves the list and the saved page
            // unchanged.
            if (result == null) {
                onLoadFinish();
            } else {
                // Page 1 replaces the shown list, for example after a refresh.
                if (loadPage == 1) {
                    mAdapter.clear();
                }
                mAdapter.addAll(result);
                if (result.size() > 0) {
                    mEarliestFavTime = result.get(result.size() - 1).getFavoritedTimeInMillis();
                }
                PreferenceUtils.setPrefInt("pref_key_fav_tweets_last_page_record", loadPage);
                onLoadFinish();
                // A page left empty after filtering marks the end, and the footer's TheEnd state
                // then stops scroll loading.
                if (result.size() == 0) {
                    onTheEnd();
                }
            }
        }

        @Override
        public List<Favorite> parseData(String data) throws Exception {
            Favorite.FavoritesRequestData requestData =
                    Favorite.FavoritesRequestData.fromJson(data);
            for (Iterator<Favorite> iterator = requestData.favorites.iterator(); iterator.hasNext(); ) {
                Favorite fav = iterator.next();
                // Drops deleted posts and entries not older than the current bound. The kept ones
                // are marked favorited before being stored.
                if (fav.getStatus().isDeleted() || fav.getFavoritedTimeInMillis() >= mEarliestFavTime) {
                    iterator.remove();
                } else {
                    fav.getStatus().setFavorited(true);
                }
            }
            // Page 1 deletes the user's cached rows so the cache matches the newly loaded first
            // page.
            if (loadPage == 1) {
                mFavDataHelper.deleteAll(CurrentUser.getSelectedUserId());
            }
            mFavDataHelper.bulkInsert(CurrentUser.getSelectedUserId(), requestData.favorites);
            return requestData.favorites;
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            // Rolls back only if this is still the latest requested page. If a later page was
            // requested in the meantime, mLastPage is left alone.
            if (loadPage == mLastPage) {
                mLastPage = loadPage - 1;
            }
            FavTweetsFragment.this.onUnCaughtThrowable(t);
        }
    }
}
