/*
 * Shows the current user's mention timeline in two tabs that filter by author, All and Followed.
 * getData requests a page of mentions for the active author. The nested handler parses the reply,
 * rewrites the mention table for that user and author, and hands the list to the base timeline
 * only if the user and tab are still the ones on screen. Switching tabs changes mAuthor, which
 * sets the request filter, the database query and the returned group token.
 */
package me.imid.fuubo.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.gson.Gson;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.imid.common.utils.listview.ListViewUtils;
import me.imid.fuubo.dao.MentionDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.type.weibo.Author;
import me.imid.fuubo.type.weibo.GroupTabData;
import me.imid.fuubo.ui.adapter.TimeLineListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseTimeLineFragment;
import me.imid.fuubo.vendor.weibo.Statuses;

public class MentionFragment extends BaseTimeLineFragment<me.imid.fuubo.type.weibo.Status> {

    private Author mAuthor = Author.All;
    private MentionDataHelper mMentionDataHelper = new MentionDataHelper();
    private ArrayList<GroupTabData<Author>> mGroupTabDatas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard keeps the two tabs from being added again if onCreate runs a second time on
        // this instance.
        if(mGroupTabDatas.isEmpty()) {
            mGroupTabDatas.add(new GroupTabData<>(Author.All));
            mGroupTabDatas.add(new GroupTabData<>(Author.Followed));
        }
    }

    @Override
    public void parseArguments(Bundle bundle){
        super.parseArguments(bundle);
        // Arguments that arrive after creation scroll the list back to the top once the base class
        // has handled them.
        scrollToTop();
    }

    @Override
    protected void checkUnread() {

    }

    @Override
    public String getGroupName() {
        return mAuthor.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
        // List position is saved once scrolling stops rather than on every scroll event.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            saveListState(CurrentUser.getSelectedUserId());
        }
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
    protected void getData(boolean refreshFromTop, long since_id, long max_id) {
        if (refreshFromTop) {
            me.imid.fuubo.type.weibo.Status.clearCache();
        }
        try {
            FluentStringsMap params = new FluentStringsMap();
            params.add("access_token", CurrentUser.getCurrentFuuboUser().getToken());
            params.add("max_id", String.valueOf(max_id));
            params.add("since_id", String.valueOf(since_id));
            // A refresh from the top asks for 25 rows and other loads ask for 20. The handler
            // compares the reply against 25 to decide whether the stored mentions are replaced.
            params.add("count", refreshFromTop ? String.valueOf(25) : String.valueOf(20));
            // The author filter is sent as the enum's ordinal, so the order of Author's constants
            // matters to the request.
            params.add("filter_by_author", String.valueOf(mAuthor.ordinal()));
            // The handler receives mAuthor as it is now, so a reply that arrives after a tab
            // switch is still stored under the author it was requested for.
            Statuses.mentions(params, new LoadDataHandler(refreshFromTop, mAuthor));
        } catch (IOException e) {
            e.printStackTrace();
            // No handler runs after an IOException, so loading is marked finished here.
            onLoadFinish(refreshFromTop);
        }
    }

    @Override
    public void onChangeGroup(int position) {
        // Tapping the tab already shown does nothing. Otherwise mAuthor changes before the restore
        // and reload, because queryFromDB and getGroupToken read it. If no saved list state is
        // restored, the list auto-refreshes, scrolls up and reloads from the database.
        if (!mGroupTabDatas.get(position).getData().equals(mAuthor)) {
            mAuthor = mGroupTabDatas.get(position).getData();
            if (!restoreListState(CurrentUser.getSelectedUserId())) {
                setAutoRefresh();
                ListViewUtils.smoothScrollListViewToTop(mListView);
                loadFromDB();
            }
        }
    }


    private class LoadDataHandler extends BaseTimeLineLoadDataHandler {

        private Author author;

        public LoadDataHandler(boolean refreshFromTop, Author author) {
            super(refreshFromTop, CurrentUser.getCurrentFuuboUser());
            this.author = author;
        }

        @Override
        public List<me.imid.fuubo.type.weibo.Status> parseData(String data) throws Exception {
            me.imid.fuubo.type.weibo.Status.StatusRequestData result = new Gson().fromJson(data,
                    me.imid.fuubo.type.weibo.Status.StatusRequestData.class);
            me.imid.fuubo.type.weibo.Status.processStatuses(result.statuses, CurrentUser.getCurrentFuuboUser().getId(),
                    false);
            // On a refresh from the top, a full page of 25 replaces all stored mentions. Any
            // other size only trims the table before the new rows are inserted.
            if (refreshFromTop) {
                if (result.statuses.size() == 25) {
                    mMentionDataHelper.deleteAll(mUser.getId(), author);
                } else {
                    mMentionDataHelper.reduceCommentTable(mUser.getId(), author);
                }
            }
            // Rows are inserted for mUser and the requested author whether or not that tab is
            // still shown, so the database stays current for a later switch.
            mMentionDataHelper.bulkInsert(mUser.getId(), author, result.statuses);
            return result.statuses;
        }

        @Override
        public void onPostExecute(List<me.imid.fuubo.type.weibo.Status> result) throws Exception {
            // A result is shown only if the selected account is still mUser and the tab still
            // matches, and only then is the unread mention count cleared. Otherwise loading is
            // just finished: a reply for Followed that arrives after a switch to All is stored but
            // not displayed.
            if (CurrentUser.getSelectedUserId() == mUser.getId() && author.equals(mAuthor)) {
                super.onPostExecute(result);
                UnreadCountManager.clearMentionStatus(mUser.getToken());
            } else {
                MentionFragment.this.onLoadFinish(refreshFromTop);
            }
        }
    }

    @Override
    protected String getGroupToken() {
        return mAuthor.name();
    }

    @Override
    protected me.imid.fuubo.type.weibo.Status convertCursorToMessage(Cursor cursor) {
        return me.imid.fuubo.type.weibo.Status.fromCursor(cursor);
    }

    @Override
    protected Cursor queryFromDB() {
        return mMentionDataHelper.getList(CurrentUser.getSelectedUserId(), mAuthor);
    }

}
