/*
 * Shows the home timeline for the selected account, with tabs for all friends, for mutual follows
 * and for each of the account's groups. Group tabs come from a loader over the stored groups, and
 * a network request rewrites that table. The fixed ids 0 and -1 pick the friends and bilateral
 * timelines, and any other id picks a group timeline. getData builds the request for mGroup, and
 * the nested handler stores the page under that group id, passing it on only if the account and
 * group are still current. Switching accounts resets to the default group and restarts the group
 * loader.
 */
package me.imid.fuubo.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import me.imid.common.utils.listview.ListViewUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.GroupDataHelper;
import me.imid.fuubo.dao.StatusDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Group;
import me.imid.fuubo.type.weibo.GroupTabData;
import me.imid.fuubo.ui.adapter.TimeLineListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseTimeLineFragment;
import me.imid.fuubo.vendor.weibo.Statuses;
import me.imid.fuubo.vendor.weibo.friendships.Groups;
import me.imid.fuubo.widget.FuuboToast;

public class TimeLineFragment extends BaseTimeLineFragment<me.imid.fuubo.type.weibo.Status> {

    private StatusDataHelper mStatusDataHelper = new StatusDataHelper();

    /**
     * These are the fixed tab groups. In getData, id 0 maps to the friends timeline and -1 to the
     * bilateral one.
     */
    private Group mDefaultGroup = new Group(0L, AppData.getString(R.string.timeline_group_all));
    private Group mBilateralGroup = new Group(-1L, AppData.getString(R.string.timeline_group_bilateral));

    /**
     * Holds the active group. It starts as a separate object with the same id and name as
     * mDefaultGroup, and its id selects the endpoint, the handler's list id, the database query
     * and the group token.
     */
    private Group mGroup = new Group(0L, AppData.getString(R.string.timeline_group_all));
    private ArrayList<GroupTabData<Group>> mGroupTabDatas = new ArrayList<>();
    private GroupDataHelper mGroupDataHelper = new GroupDataHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View holder = super.onCreateView(inflater, container, savedInstanceState);
        loadGroupDatas();
        return holder;
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            saveListState(CurrentUser.getSelectedUserId());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On an account change the tab falls back to the default group. The group loader restarts
        // under an id built from the new user id, so the tabs are rebuilt from that account's
        // stored groups.
        if (observable instanceof CurrentUser.UserObservable) {
            mGroup = mDefaultGroup;
            getLoaderManager().restartLoader(getLoaderId("group_" + CurrentUser.getSelectedUserId()),
                    null, mGroupLoader);

        }
    }

    @Override
    protected void checkUnread() {

    }

    @Override
    protected BaseFuuboTypeListAdapter<me.imid.fuubo.type.weibo.Status> newAdapter() {
        return new TimeLineListAdapter(getActivity(), mListView);
    }

    @Override
    public ArrayList getGroupDatas() {
        return mGroupTabDatas;
    }

    @Override
    public String getGroupName() {
        return mGroup.getName();
    }

    @Override
    protected void getData(boolean refreshFromTop, long since_id, long max_id) {
        if (refreshFromTop) {
            me.imid.fuubo.type.weibo.Status.clearCache();
        }
        try {
            FluentStringsMap params = new FluentStringsMap();
            params.add("access_token", CurrentUser.getCurrentFuuboUser().getToken());
            params.add("since_id", String.valueOf(since_id));
            params.add("max_id", String.valueOf(max_id));
            params.add("feature", "0");
            params.add("count", String.valueOf(20));
            long listId = mGroup.getId();
            // For example, id 0 calls the friends timeline and -1 the bilateral timeline, while a
            // group id such as 42 is sent as list_id to the group timeline. Every request asks for
            // 20 rows.
            if (listId == 0) {
                Statuses.friendsTimeLine(params, new LoadDataHandler(refreshFromTop, listId));
            } else if (listId == -1) {
                Statuses.bilateralTimeLine(params, new LoadDataHandler(refreshFromTop, listId));
            } else {
                params.add("list_id", String.valueOf(listId));
                Groups.timeline(params, new LoadDataHandler(refreshFromTop, listId));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No handler runs after an IOException, so loading is marked finished here.
            onLoadFinish(refreshFromTop);
        }
    }

    private void loadGroupDatas() {
        // Stored groups are shown through the loader first, and the network fetch below then
        // replaces the stored rows for this account.
        getLoaderManager().initLoader(getLoaderId("group_" + CurrentUser.getSelectedUserId()), null, mGroupLoader);
        try {
            Groups.groups(CurrentUser.getToken(), new FuuboBaseAsyncHandler<Group.GroupRequestData>() {
                // The user id is captured when the request is made, so groups are stored under the
                // account that asked for them even if the selection changes before the reply.
                private long uid = CurrentUser.getSelectedUserId();

                @Override
                public void onPostExecute(Group.GroupRequestData result) throws Exception {
                }

                @Override
                public Group.GroupRequestData parseData(String data) throws Exception {
                    Group.GroupRequestData result = new Gson().fromJson(data, Group.GroupRequestData.class);
                    mGroupDataHelper.deleteAll(uid);
                    mGroupDataHelper.bulkInsert(uid, result.lists);
                    return result;
                }

                @Override
                protected void onUnCaughtThrowable(Throwable t) {
                    // The failure toast is shown only while the fragment is attached to an
                    // activity.
                    if (TimeLineFragment.this.getActivity() != null) {
                        FuuboToast.makeText(TimeLineFragment.this.getActivity(), TimeLineFragment.this.getContentView(),
                                R.string.toast_get_groups_failed,
                                FuuboToast.ToastType.FAIL, 2000L).show();
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangeGroup(int position) {
        // The tab list is rebuilt whenever the group loader finishes, so a position past its end
        // is ignored.
        if (position < mGroupTabDatas.size()) {
            Group clickGroup = mGroupTabDatas.get(position).getData();
            // mGroup is set before the restore and reload because queryFromDB and getGroupToken
            // read it.
            if (!mGroup.equals(clickGroup)) {
                mGroup = clickGroup;
                if (!restoreListState(CurrentUser.getSelectedUserId())) {
                    ListViewUtils.smoothScrollListViewToTop(mListView);
                    setAutoRefresh();
                    loadFromDB();
                }
            }
        }
    }

    private class LoadDataHandler extends BaseTimeLineLoadDataHandler {

        private long listId;

        public LoadDataHandler(boolean refreshFromTop, long id) {
            super(refreshFromTop, CurrentUser.getCurrentFuuboUser());
            listId = id;
        }

        @Override
        public List<me.imid.fuubo.type.weibo.Status> parseData(String data) throws Exception {
            me.imid.fuubo.type.weibo.Status.StatusRequestData result = JSON.parseObject(data,
                    me.imid.fuubo.type.weibo.Status.StatusRequestData.class);
            me.imid.fuubo.type.weibo.Status.processStatuses(result.statuses, CurrentUser.getCurrentFuuboUser().getId(),
                    true);
            if (refreshFromTop) {
                // A refresh that fills the whole page of 20 replaces the stored statuses of that
                // user and list. A shorter refresh, say 7 rows, and every older-page load are
                // inserted alongside the existing rows.
                if (result.statuses.size() == 20) {
                    mStatusDataHelper.deleteAll(mUser.getId(), listId);
                }
            }
            mStatusDataHelper.bulkInsert(mUser.getId(), result.statuses, listId);
            return result.statuses;
        }

        @Override
        public void onPostExecute(List<me.imid.fuubo.type.weibo.Status> result) throws Exception {
            // The page is shown and the unread status count cleared only if the account and group
            // still match those on screen. Otherwise the rows stay stored and loading is just
            // finished.
            if (CurrentUser.getSelectedUserId() == mUser.getId() && listId == mGroup.getId()) {
                super.onPostExecute(result);
                UnreadCountManager.clearStatus(mUser.getToken());
            } else {
                TimeLineFragment.this.onLoadFinish(refreshFromTop);
            }
        }
    }

    @Override
    protected String getGroupToken() {
        // Returns the group id as text, for example "0" for all and "-1" for bilateral.
        return String.valueOf(mGroup.getId());
    }

    private LoaderManager.LoaderCallbacks<Cursor> mGroupLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return mGroupDataHelper.getCursorLoader(AppData.getContext(), CurrentUser.getSelectedUserId());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Tabs are rebuilt from scratch: the two fixed groups come first, then one tab per
            // cursor row, so a cursor with three groups gives five tabs.
            mGroupTabDatas.clear();
            mGroupTabDatas.add(new GroupTabData<>(mDefaultGroup));
            mGroupTabDatas.add(new GroupTabData<>(mBilateralGroup));
            int size = data.getCount();

            for (int i = 0; i < size; i++) {
                if (data.moveToPosition(i)) {
                    mGroupTabDatas.add(new GroupTabData<>(Group.fromCursor(data)));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mGroupTabDatas.clear();
        }
    };

    @Override
    protected me.imid.fuubo.type.weibo.Status convertCursorToMessage(Cursor cursor) {
        return me.imid.fuubo.type.weibo.Status.fromCursor(cursor);
    }

    @Override
    protected Cursor queryFromDB() {
        return mStatusDataHelper.getList(CurrentUser.getSelectedUserId(), mGroup.getId());
    }
}
