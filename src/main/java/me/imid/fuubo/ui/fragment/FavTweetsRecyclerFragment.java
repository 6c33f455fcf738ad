/*
 * Shows the current user's favorited posts in a header/footer-capable RecyclerView, filled from a
 * database cache on the first resume and then from paged network requests of 20 items. An empty
 * cache falls back to refresh, which loads page 1. Scrolling to the end loads the next page. Each
 * response is filtered against mEarliestFavTime, stored in the database (page 1 deletes the user's
 * rows first) and appended. The swipe layout is bound by ButterKnife in initViews and unbound in
 * onDestroyView, so completion paths check it for null. mLastPage, mEarliestFavTime and the footer
 * state are shared by the scroll, refresh and response paths.
 */
package me.imid.fuubo.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.DebugLog;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.views.LoadingFooter;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.FavoriteDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.ui.adapter.FavTweetsRecyclerAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeRecyclerAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeRecyclerFragment;
import me.imid.fuubo.ui.view.StatusViewHolder;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.weibo.Favorites;
import me.imid.fuubo.widget.FuuboToast;

import moe.melrivio.recyclerviewcompat.widget.HFRecyclerView;

public class FavTweetsRecyclerFragment extends BaseFuuboTypeRecyclerFragment<Favorite, HFRecyclerView, StatusViewHolder> {

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Acts only once the adapter exists. It resets the footer to Idle so an earlier TheEnd state
     * no longer blocks scroll loading.
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (mAdapter != null) {
                mSwipeRefreshLayout.setRefreshing(true);
                refresh();
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            }
        }
    };

    private me.imid.fuubo.widget.LoadingFooter mLoadingFooter = new me.imid.fuubo.widget.LoadingFooter(AppData.getContext(),
            me.imid.fuubo.widget.LoadingFooter.Theme.Light);
    private FavoriteDataHelper mFavDataHelper = new FavoriteDataHelper();

    /**
     * Keeps the cache load to the first onResume.
     */
    private boolean mIsFirstCreated = true;

    /**
     * Page of the latest request. It is pre-incremented on scroll and rolled back by one when a
     * request fails.
     */
    private int mLastPage = 1;

    /**
     * Favorited time of the last item added; network entries at or after it are dropped. For
     * example, with a bound of 1000, an item at 1000 is dropped and 900 is kept. Long.MAX_VALUE
     * accepts all entries.
     */
    private long mEarliestFavTime = Long.MAX_VALUE;

    /**
     * Clears the bound so page 1 is not filtered against the old list.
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
     * If issuing the request throws, stepping the page back means the next scroll retries it. For
     * example, a failure on page 4 leaves mLastPage at 3.
     */
    private void onLoadPage(int page) {
        try {
            loadPage(page);
        } catch (Exception e) {
            DebugLog.e(e + "");
            mLastPage = page - 1;
            onLoadFinished();
            onUncaunghtThrowable(e);
        }
    }

    private void onTheEnd() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    /**
     * The field is null after onDestroyView, but network callbacks can still arrive, hence the
     * null check.
     */
    private void onLoadFinished() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }

    /**
     * Shows the toast only while attached and stops the spinner. It does not touch the footer, so
     * callers reset it themselves.
     */
    private void onUncaunghtThrowable(Throwable t) {
        if (t instanceof WeiboException) {
            if (getActivity() != null)
                FuuboToast.makeText(getActivity(), ((WeiboException) t).getError(),
                        FuuboToast.ToastType.FAIL, 5000).show();
        } else {
            if (getActivity() != null)
                FuuboToast.makeText(getActivity(), R.string.favorite_unknow_error,
                        FuuboToast.ToastType.FAIL, 5000).show();
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The handler records which page it serves, for replace-versus-append and for rollback.
     */
    private void loadPage(int page) throws Exception {
        Favorites.favorites(CurrentUser.getToken(), page,
                20, new LoadDataHandler(page));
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
        // The cache is read only on the first resume and later resumes keep the current list.
        if (mIsFirstCreated) {
            loadFromDB();
            mIsFirstCreated = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, which is why later callbacks check mSwipeRefreshLayout for
        // null.
        ButterKnife.unbind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timeline_recycler;
    }

    @Override
    protected void initViews(View contentView) {
        // Binding must come first because the lines below use mSwipeRefreshLayout.
        ButterKnife.bind(this, contentView);
        // Restores the saved page number. refresh later resets it to 1.
        mLastPage = PreferenceUtils.getPrefInt(
                "pref_key_fav_tweets_last_page_record", 1);
        // Per-user flag, defaulting to true. Each user's cached favorites are deleted once, then
        // the flag is stored as false.
        if (PreferenceUtils.getPrefBoolean("pref_key_tweets_need_clear_db" + CurrentUser.getSelectedUserId(), true)) {
            mFavDataHelper.deleteAll(CurrentUser.getSelectedUserId());
            PreferenceUtils.setPrefBoolean("pref_key_tweets_need_clear_db" + CurrentUser.getSelectedUserId(), false);
        }
        mSwipeRefreshLayout.setColorSchemeColors(Themes.getThemeColorsArray());
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
    }

    @Override
    protected BaseFuuboTypeRecyclerAdapter<Favorite, StatusViewHolder> newAdapter() {
        return new FavTweetsRecyclerAdapter(getActivity(), mRecyclerView);
    }

    @Override
    protected void initRecyclerView(HFRecyclerView recyclerView) {
        recyclerView.addFooterView(mLoadingFooter.getView());
        // Adapter changes may change the view's own size, so it is not treated as fixed.
        recyclerView.setHasFixedSize(false);
        // Extends the bottom padding by the transparent navigation bar height, using the app
        // context when detached.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom() +
                        CommonUtils.getTransparentNavigationBarHeight(getActivity() == null ?
                                AppData.getContext() : getActivity()));
    }

    @Override
    protected void onScrollStateChanged(HFRecyclerView recyclerView, int newState) {

    }

    @Override
    protected void onScrolled(HFRecyclerView recyclerView, int dx, int dy) {
        // No new request while one is loading or after the end was reached.
        if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        // Requires a LinearLayoutManager, and the cast fails with any other manager. The child
        // count serves as the visible item count.
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int visibleItemCount = mRecyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Loads more when the last item is visible and at least one real row exists beyond the
        // headers and footers. For example, with 0 headers and 1 footer, a total of 1 does
        // nothing, while a total of 21 loads once the end is visible.
        if (visibleItemCount + firstVisibleItem >= totalItemCount
                && totalItemCount > recyclerView.getHeaderViewsCount()
                + recyclerView.getFooterViewsCount()) {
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
     * Returns null when there is no cursor, no rows, a read error, or no row with a non-null
     * status. The caller treats null as a signal to fetch from the network.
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
     * Reads the cache off the UI thread. The spinner is turned on through a post to the view's
     * queue and the list is cleared before the read.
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
            // The view may have been destroyed before the read finished, and in that case nothing
            // is shown.
            if (mSwipeRefreshLayout == null) {
                return;
            }
            mSwipeRefreshLayout.setRefreshing(false);
            // An empty cache starts a network refresh with the spinner visible.
            if (result == null) {
                mSwipeRefreshLayout.setRefreshing(true);
                refresh();
            } else {
                mAdapter.addAll(result);
                if (result.size() > 0) {
                    // The last cached item's time bounds the next network page.
                    mEarliestFavTime = result.get(result.size() - 1).getFavoritedTimeInMillis();
                }
            }
        }
    }

    /**
     * parseData filters and stores a page, onPostExecute updates the list, and onUnCaughtThrowable
     * rolls back and reports.
     */
    private class LoadDataHandler extends FuuboBaseAsyncHandler<List<Favorite>> {
        private int loadPage;

        public LoadDataHandler(int page) {
            loadPage = page;
        }

        @Override
        public void onPostExecute(List<Favorite> result) throws Exception {
            // A null result ends the loading state without changing the list or the saved page.
            if (result == null) {
                onLoadFinished();
            } else {
                // Page 1 replaces the list instead of appending to it.
                if (loadPage == 1) {
                    mAdapter.clear();
                }
                mAdapter.addAll(result);
                if (result.size() > 0) {
                    mEarliestFavTime = result.get(result.size() - 1).getFavoritedTimeInMillis();
                }
                PreferenceUtils.setPrefInt("pref_key_fav_tweets_last_page_record", loadPage);
                onLoadFinished();
                // An empty page after filtering sets TheEnd, which stops scroll loading until a
                // refresh.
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
                // Removes deleted posts and entries at or after the bound, and marks the remaining
                // posts as favorited.
                if (fav.getStatus().isDeleted() || fav.getFavoritedTimeInMillis() >= mEarliestFavTime) {
                    iterator.remove();
                } else {
                    fav.getStatus().setFavorited(true);
                }
            }
            // The first page replaces the user's cached rows before the insert.
            if (loadPage == 1) {
                mFavDataHelper.deleteAll(CurrentUser.getSelectedUserId());
            }
            mFavDataHelper.bulkInsert(CurrentUser.getSelectedUserId(), requestData.favorites);
            return requestData.favorites;
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            // Never rolls page 1 back to 0, and rolls back only if no later page was requested
            // since. The footer is reset here because onUncaunghtThrowable leaves it unchanged.
            if (loadPage > 1 && loadPage == mLastPage) {
                mLastPage = loadPage - 1;
            }
            mLoadingFooter.setState(LoadingFooter.State.Idle);
            onUncaunghtThrowable(t);
        }
    }
}
