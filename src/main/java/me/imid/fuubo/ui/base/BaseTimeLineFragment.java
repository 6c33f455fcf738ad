/*
 * Provides the shared behaviour of timeline list fragments: a cached list that is restored or
 * loaded from the database, a swipe-down refresh for newer messages, and a footer that loads older
 * ones when the list is scrolled to its end. On the first resume the saved list state is restored,
 * or a DBLoadTask reads rows from queryFromDB. Either path then runs a pending auto refresh, whose
 * flag comes from the arguments, the autoload preference or a matching activity intent. Refresh
 * and load-more both reach the subclass's getData through getDataAndClearListState. Its
 * BaseTimeLineLoadDataHandler inserts the results, saves the list state and runs a LoadEndRunnable
 * that settles the spinner, the footer and the toast.
 */
package me.imid.fuubo.ui.base;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.TimeoutException;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.utils.listview.ListViewUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.Message;
import me.imid.fuubo.type.weibo.StatusCount;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.fragment.MentionFragment;
import me.imid.fuubo.ui.fragment.TimeLineFragment;
import me.imid.fuubo.ui.utils.TimeLineListStateManager;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.LoadingFooter;

/**
 * TimeLine Fragment基类。主要用于各种TimeLineFragment。
 */
public abstract class BaseTimeLineFragment<T extends Message> extends BaseFuuboTypeListFragment<T, ListView> {

    /**
     * Resolved once, when the class is initialised, so AppData must already be able to supply
     * strings by then; TOAST_NEW_MESSAGE is a format string that takes the count of new messages.
     */
    private static final String TOAST_NEW_MESSAGE = AppData.getString(R.string.toast_new_message);
    private static final String TOAST_LOAD_MESSAGE = AppData.getString(R.string.toast_load_message);
    private static final String TOAST_NO_MESSAGE = AppData.getString(R.string.toast_no_message);
    private static final String TOAST_NO_NEW_MESSAGE = AppData.getString(R.string.toast_no_new_message);
    /**
     * Static, so it is shared by every instance and survives fragment recreation; entries are
     * keyed by the concrete class name.
     */
    private static HashSet<String> sAutoLoadSet = new HashSet<String>();
    /**
     * Pending refresh request, consumed (reset to false) by the next successful restoreListState
     * or the end of a DBLoadTask.
     */
    private boolean mAutoRefresh;
    /**
     * 为false时，onCreateView阶段不检查自动刷新，并取消已设置的自动刷新。
     */
    private boolean mShouldAutoRefreshOnCreate = true;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingFooter mLoadingFooter = new LoadingFooter(AppData.getContext(), LoadingFooter.Theme.Light);
    private boolean mIsFirstCreate = true;
    /**
     * Since-id of the last request passed to getData; -1 means no request is outstanding, and the
     * load handler resets it to -1 on a response or an error.
     */
    private long mLastSinceId = -1;
    protected SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Before the adapter exists there is nothing to compare against, so the spinner the
            // user started is simply stopped.
            if (getAdapter() == null) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            // The newest item's id, or 0 on an empty list; getDataAndClearListState may drop the
            // call if the same since-id is already being fetched.
            final long since_id = getSinceId();
            getDataAndClearListState(true, since_id, 0);
            // Returns the footer to Idle, so a footer left at TheEnd can trigger loading again
            // after a refresh.
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        }

    };

    /**
     * 检查当前TimeLine是否需要自动刷新。
     * 如果参数中带有刷新标记，或者设置中开启了自动读取，都需要自动刷新。
     */
    private void checkAutoRefresh() {
        // Either source only raises the flag; nothing here clears it, so a flag raised earlier
        // stays set.
        if (getArguments() != null && getArguments().containsKey("extra_refresh")
                && getArguments().getBoolean("extra_refresh")) {
            setAutoRefresh();
        }
        // The preference is read with a default of true, so auto refresh is on unless the user
        // turned it off.
        if (PreferenceUtils.getPrefBoolean(getString(R.string.pref_key_autoload), true)) {
            setAutoRefresh();
            String key = getClass().getName();
            if (!sAutoLoadSet.contains(key)) {
                sAutoLoadSet.add(key);
                setAutoRefresh();
            }
        }
    }

    protected abstract Cursor queryFromDB();

    protected abstract T convertCursorToMessage(Cursor cursor);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = super.onCreateView(inflater, container, savedInstanceState);
        // When disabled, any flag already raised through setAutoRefresh is discarded here, before
        // any restore or database load can act on it.
        if (!mShouldAutoRefreshOnCreate) {
            mAutoRefresh = false;
        } else {
            checkAutoRefresh();
        }
        return holder;
    }

    @Override
    public void onResume() {
        super.onResume();
        UnreadCountManager.addObserver(this);
        // The intent is handled only when extra_content_tag names this class. Clearing the
        // activity intent keeps later resumes from handling it again. The cast requires the host
        // to be Fuubo. It comes before the first restore, so the group it names is the one shown.
        parseActivityIntent((Fuubo) getActivity(), getActivity().getIntent());
        /**
         * 仅在首次启动时还原List状态，无法还原时从数据库载入。
         * 其他情况下都认为数据应当保持上一次用户操作产生的状态。
         */
        if (mIsFirstCreate) {
            mIsFirstCreate = false;
            if (!restoreListState(CurrentUser.getSelectedUserId())) {
                loadFromDB();
            }
        }
        // Runs on every resume, not only the first, so unread state is rechecked each time the
        // fragment becomes visible.
        checkUnread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the addObserver in onResume, so unread-count notifications reach update only
        // while the fragment is resumed.
        UnreadCountManager.deleteObserver(this);
    }

    /**
     * 初始化下拉刷新和底部加载组件
     */
    @Override
    protected void initViews(View contentView) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        // The spinner colours come from the current theme and are set once, when the views are
        // created.
        mSwipeRefreshLayout.setColorSchemeColors(Themes.getThemeColorsArray());
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }

    /**
     * Replaces the adapter contents with the messages cached in the database, then saves that list
     * as the state for the selected user.
     */
    private class DBLoadTask extends AsyncTask<Void, Void, List<T>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Posted rather than called directly, so the spinner is switched on from the view's
            // message queue instead of inside onPreExecute.
            mSwipeRefreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            // Clears the adapter on the UI thread before the background read, so the database rows
            // replace the old items instead of being appended to them.
            getAdapter().clear();
        }

        @Override
        protected List<T> doInBackground(Void... params) {
            List<T> list = new LinkedList<T>();
            Cursor cursor = queryFromDB();
            cursor.moveToFirst();
            // Any exception raised while converting rows makes the task return null, so nothing is
            // added to the list; the cursor is closed on both paths.
            try {
                do {
                    T message = convertCursorToMessage(cursor);
                    list.add(message);
                } while (cursor.moveToNext());
            } catch (Exception e) {
                return null;
            } finally {
                cursor.close();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<T> result) {
            super.onPostExecute(result);
            if (result != null) {
                getAdapter().addAll(result);
            }
            mSwipeRefreshLayout.setRefreshing(false);
            // The refresh runs only after the cached rows are in the adapter, so getSinceId sees
            // the newest cached id.
            if (mAutoRefresh) {
                refreshList();
                scrollToTop();
                mAutoRefresh = false;
            }
            saveListState(CurrentUser.getSelectedUserId());
        }
    }

    @Override
    protected void initListView(ListView listView) {
        // The footer is added once here, and onScroll leaves these header and footer views out of
        // its end-of-list check.
        listView.addFooterView(mLoadingFooter.getView());
        int paddingLeft = listView.getPaddingLeft();
        int paddingTop = listView.getPaddingTop();
        int paddingRight = listView.getPaddingRight();
        int paddingBottom = listView.getPaddingBottom();
        // Adds the height returned for a transparent navigation bar to the existing bottom
        // padding; before the fragment is attached, the application context is used to measure it.
        listView.setPadding(paddingLeft, paddingTop, paddingRight,
                CommonUtils.getTransparentNavigationBarHeight(getActivity() == null ? AppData.getContext() : getActivity())
                        + paddingBottom);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timeline;
    }

    /**
     * 还原指定用户的List状态，成功时返回true，并在需要时执行自动刷新。
     */
    protected final boolean restoreListState(long uid) {
        boolean result = false;
        // The state is keyed by user id, concrete class name and group token, so each group of
        // each user keeps its own saved list.
        if (TimeLineListStateManager.restoreListState(uid, getClass().getName(), getGroupToken(), mListView, getAdapter())) {
            // A successful restore also consumes a pending auto refresh; on failure the flag stays
            // set for the DBLoadTask that callers start instead.
            if (mAutoRefresh) {
                refreshList();
                scrollToTop();
                mAutoRefresh = false;
            }
            result = true;
        }
        return result;
    }

    protected final void saveListState(long uid) {
        TimeLineListStateManager.saveListState(uid, getClass().getName(), getGroupToken(), mListView, getAdapter());
    }

    protected abstract String getGroupToken();

    @Override
    protected abstract void onScrollStateChanged(AbsListView view, int scrollState);

    @Override
    protected void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While a page is loading or the end has been reached, scroll events are ignored entirely,
        // including the action-bar update below.
        if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        setActionbarTransparent(firstVisibleItem > 0);
        // Fires when the last visible row reaches the end of the list, the list is not empty, and
        // it holds more than just header and footer views.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount != 0
                && totalItemCount != (mListView.getHeaderViewsCount() + mListView.getFooterViewsCount())
                && getAdapter().getCount() > 0) {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
            // Requests items older than the oldest one shown: with a last item id of 1000, max_id
            // is 999. The since-id 0 always passes the duplicate check in
            // getDataAndClearListState.
            getDataAndClearListState(false, 0, getAdapter().getItemId(getAdapter().getCount() - 1) - 1);
        }
    }

    protected void parseActivityIntent(Fuubo fuubo, Intent intent) {
        String tag = this.getClass().getName();
        if (intent != null && tag.equals(intent.getStringExtra("extra_content_tag"))) {
            fuubo.setIntent(null);
            fuubo.changeContentFragment(tag);
            // Arguments are applied before the auto refresh is flagged, so a subclass's
            // parseArguments can change what the refresh will fetch.
            parseArguments(intent.getExtras());
            setAutoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    abstract public void onChangeGroup(int group);

    abstract public String getGroupName();

    abstract public ArrayList getGroupDatas();

    @SuppressWarnings("UnusedParameters")
    public void parseArguments(Bundle bundle) {

    }

    private void setActionbarTransparent(boolean transparent) {
    }

    /**
     * 设置自动刷新，在下次还原List状态或从数据库载入完成后执行刷新操作，也可以在任何时候直接调用refreshList().
     */
    public void setAutoRefresh() {
        // Only sets the flag; it takes effect when restoreListState succeeds or a DBLoadTask
        // finishes.
        this.mAutoRefresh = true;
    }

    /**
     * 设置是否在onCreateView阶段检查自动刷新。
     */
    public void setShouldAutoRefreshOnCreate(boolean should) {
        mShouldAutoRefreshOnCreate = should;
    }

    /**
     * 从数据库载入数据
     */
    protected void loadFromDB() {
        CommonUtils.executeAsyncTask(new DBLoadTask());
    }

    public void refreshList() {
        // Does nothing before the list view is created; callers that need a refresh at that point
        // use setAutoRefresh so it runs later.
        if (mListView != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    @Override
    public void scrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
    }

    @Override
    abstract protected BaseFuuboTypeListAdapter<T> newAdapter();

    /**
     * Position 0 holds the newest item, because top refreshes insert at index 0; an empty adapter
     * yields 0.
     */
    private long getSinceId() {
        long since_id = 0;
        BaseFuuboTypeListAdapter<T> adapter = getAdapter();
        if (adapter.getCount() > 0) {
            since_id = adapter.getItemId(0);
        }
        return since_id;
    }

    abstract protected void getData(boolean refreshFromTop, long sinceId, long maxId);

    private void getDataAndClearListState(boolean refreshFromTop, long since_id, long max_id) {
        // A top refresh is dropped when its since-id equals the one already requested, so repeated
        // pulls do not send duplicate requests; a load-more request is always sent.
        if (mLastSinceId != since_id || refreshFromTop == false) {
            mLastSinceId = since_id;
            getData(refreshFromTop, since_id, max_id);
        }
    }

    /**
     * Holds the fragment through a weak reference, so a delayed post does not keep a discarded
     * fragment reachable; it does nothing once the fragment has been collected.
     */
    protected static class LoadEndRunnable implements Runnable {

        final WeakReference<BaseTimeLineFragment> mFragmentRef;

        final boolean mRefreshFromTop;

        final int mInsertCount;

        public LoadEndRunnable(BaseTimeLineFragment fragment, boolean refreshFromTop, int insertCount) {
            mFragmentRef = new WeakReference<BaseTimeLineFragment>(fragment);
            mRefreshFromTop = refreshFromTop;
            mInsertCount = insertCount;
        }

        @Override
        public void run() {
            if (mFragmentRef.get() != null) {
                BaseTimeLineFragment fragment = mFragmentRef.get();
                // After a top refresh the toast is always shown, and an adapter left empty marks
                // the footer TheEnd; after a load-more, zero inserted items mark the end.
                if (mRefreshFromTop) {
                    fragment.showToast(mRefreshFromTop, mInsertCount);
                    if (fragment.getAdapter().isEmpty())
                        fragment.onLoadEnd(mRefreshFromTop);
                    else
                        fragment.onLoadFinish(mRefreshFromTop, mInsertCount);
                } else {
                    if (mInsertCount == 0)
                        fragment.onLoadEnd(false);
                    else
                        fragment.onLoadFinish(false);
                }
            }
        }
    }

    /**
     * TheEnd stops onScroll from asking for more until a refresh resets the footer to Idle.
     */
    protected void onLoadEnd(boolean refreshFromTop) {
        if (refreshFromTop) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    /**
     * Its body matches the two-argument form; the insert count is available to overriding
     * subclasses.
     */
    protected void onLoadFinish(boolean refreshFromTop, int insertCount) {
        if (refreshFromTop) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
        }
    }

    protected void onLoadFinish(boolean refreshFromTop) {
        if (refreshFromTop) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
        }
    }

    protected void showErrorToast(int stringRes) {
        if (getActivity() != null)
            FuuboToast.makeText(getActivity(), getContentView(), AppData.getString(stringRes),
                    FuuboToast.ToastType.FAIL, 2000).show();
    }

    /**
     * Only top refreshes produce a toast: a positive size is formatted into the new-message text,
     * zero gives the no-new-message text. Nothing is shown when the fragment is detached.
     */
    protected void showToast(boolean refreshFromTop, int size) {
        if (refreshFromTop) {
            String string;
            FuuboToast.ToastType type;
            if (size > 0) {
                type = FuuboToast.ToastType.SUCCESS;
                string = String.format(TOAST_NEW_MESSAGE, size);
            } else {
                type = FuuboToast.ToastType.NO_MESSAGE;
                string = TOAST_NO_NEW_MESSAGE;
            }
            if (getActivity() != null)
                FuuboToast.makeText(getActivity(), getContentView(), string, type, 2000).show();
        }
    }

    protected abstract void checkUnread();

    public ViewGroup getContentView() {
        return (ViewGroup) mContentView;
    }

    @Override
    public void update(Observable observable, Object data) {
        // A user switch saves the list under the id carried by the notification (when it is a
        // Long), then clears it and restores or reloads it for the now-selected user.
        if (observable instanceof CurrentUser.UserObservable) {
            if (data != null && data instanceof Long)
                saveListState((Long) data);
            getAdapter().clear();
            mSwipeRefreshLayout.setRefreshing(false);
            // Rechecks the argument flag and the autoload preference, so the new user's list may
            // also refresh after it is restored or loaded.
            checkAutoRefresh();
            if (!restoreListState(CurrentUser.getSelectedUserId()))
                loadFromDB();
        } else if (observable instanceof UnreadCountManager.UnreadCountObservable) {
            checkUnread();
        }
    }

    protected void updateCount(int insertCount) {
        // Refreshes the counts of the first 20 positions, skipping the insertCount newly added
        // ones. For example, insertCount 5 gives countToUpdate 15, and with 30 items the sublist
        // covers positions 5 to 19.
        int countToUpdate = 20 - insertCount;
        // the list may hold fewer items than the fixed range
        List<T> list = getAdapter().getList();
        int end = Math.min(20, list.size());
        if (countToUpdate > 0 && 20 - countToUpdate < end) {
            final List<T> statuses = list.subList(20 - countToUpdate, end);
            try {
                Statuses.count(CurrentUser.getToken(), statuses,
                        new FuuboBaseAsyncHandler<List<StatusCount>>() {

                            @Override
                            public List<StatusCount> parseData(String data) throws Exception {
                                return JSON.parseArray(data, StatusCount.class);
                            }

                            @Override
                            public void onPostExecute(List<StatusCount> result) throws Exception {
                                // Results are matched to the sublist by position, and counts are
                                // copied only when the ids agree, so a reordered result leaves
                                // those statuses unchanged.
                                if (result == null || result.isEmpty())
                                    return;
                                int size = result.size();
                                for (int i = 0; i < size; i++) {
                                    // The cast needs the items to be Status objects; updateCount
                                    // is only called for MentionFragment and TimeLineFragment
                                    // instances.
                                    me.imid.fuubo.type.weibo.Status status = (me.imid.fuubo.type.weibo.Status) statuses.get(i);
                                    StatusCount count = result.get(i);
                                    if (status.id == count.id) {
                                        status.comments_count = count.comments;
                                        status.reposts_count = count.reposts;
                                    }
                                }
                                // One notification after the loop redraws all updated counts at
                                // once.
                                getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            protected void onUnCaughtThrowable(Throwable t) {
                            }
                        });
            } catch (IOException ignored) {
            }
        }

    }

    /**
     * Subclasses pass it to their request in getData; it drives the spinner, inserts the results
     * and resets mLastSinceId when the request ends.
     */
    public abstract class BaseTimeLineLoadDataHandler extends FuuboBaseAsyncHandler<List<T>> {

        protected boolean refreshFromTop;

        /**
         * The user the request was made for; results are saved under this id, not under whichever
         * user is selected when they arrive.
         */
        protected FuuboUser mUser;

        private int insertCount;

        public BaseTimeLineLoadDataHandler(boolean refreshFromTop, FuuboUser fuuboUser) {
            this.refreshFromTop = refreshFromTop;
            this.mUser = fuuboUser;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (refreshFromTop) {
                // Only a top refresh shows the spinner; load-more progress is shown by the footer,
                // which onScroll has already set to Loading.
                mSwipeRefreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        public void onPostExecute(List<T> result) throws Exception {
            long delayed = 200;
            if (result != null) {
                insertCount = result.size();
                if (!result.isEmpty()) {
                    BaseFuuboTypeListAdapter<T> adapter = getAdapter();
                    if (refreshFromTop) {
                        // A top refresh returning exactly 20 items replaces the whole list, while
                        // fewer are placed in front of the existing items: 20 new items clear
                        // everything, but 5 new items sit above the old ones.
                        if (insertCount == 20)
                            adapter.clear();
                        adapter.addAll(0, result);
                    } else {
                        adapter.addAll(result);
                        // Only load-more pages are reported, with the number of items added.
                        umengEvent(result.size());
                    }
                    saveListState(mUser.getId());
                    if (BaseTimeLineFragment.this instanceof MentionFragment
                            || BaseTimeLineFragment.this instanceof TimeLineFragment) {
                        updateCount(insertCount);
                    }
                    // When items were added, the end-of-load handling runs 200 ms later through
                    // the view's queue; an empty result runs it at once below.
                    getView().postDelayed(new LoadEndRunnable(BaseTimeLineFragment.this, refreshFromTop, insertCount), delayed);
                } else {
                    new LoadEndRunnable(BaseTimeLineFragment.this, refreshFromTop, insertCount).run();
                }
                mLastSinceId = -1;
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            // Mirrors the success path, so neither the spinner nor a Loading footer is left
            // running after a failure.
            if (refreshFromTop) {
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
            }
            // Only connection and timeout failures produce a toast; other errors just reset the
            // UI.
            if ((t instanceof ConnectException) || (t instanceof TimeoutException)) {
                showErrorToast(R.string.toast_no_network);
            }
            // Clears the duplicate guard, so the same since-id can be requested again.
            mLastSinceId = -1;
        }

        private void umengEvent(int count) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("count", String.valueOf(count));
            UmengAnalytics.onEvent(UmengAnalytics.EVENTID_READ_WEIBO, values);
        }

    }

}
