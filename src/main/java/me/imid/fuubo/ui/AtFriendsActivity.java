/*
 * Lets the user choose friends to mention: a local friend list from a database loader is filtered
 * by the text typed into the recipients editor, while a delayed remote search fills a second
 * overlay list. Tapping rows in either list adds accounts to the editor, and after each text
 * change mSelectedFriends is replaced with the editor's accounts. The OK button returns that list
 * in the result intent and raises each chosen friend's mention count in the background. Pulling
 * the list down pages through the remote friendships API 100 at a time, then bulk-writes the
 * collected friends to the database.
 */
package me.imid.fuubo.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.ActionBarUtils;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.utils.listview.ListViewUtils;
import me.imid.common.utils.listview.SlowAdapter;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.views.PullToRefreshListView;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.FriendDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.AtUserRequestData;
import me.imid.fuubo.type.Friend;
import me.imid.fuubo.type.FriendsRequestData;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.ui.utils.PicassoImageLoader;
import me.imid.fuubo.vendor.weibo.Search;
import me.imid.fuubo.vendor.weibo.friendships.Friendships;
import me.imid.fuubo.widget.RecipientsEditor;

public class AtFriendsActivity extends BaseSwipeBackActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Result extra key; it carries the ArrayList of selected friends and is set only when the
     * result is RESULT_OK.
     */
    public static final String EXTRA_AT_FRIENDS = "extra_at_friends";
    /**
     * Bundle key for the escaped filter text that the text watcher passes to the loader on
     * restart.
     */
    private static final String KEYWORD = "KEYWORD";
    /**
     * Prefix of a per-account boolean preference; the selected user id is appended so the
     * automatic first download happens once for each account.
     */
    private static final String PREF_AUTOLOAD_FRIEND = "pref_autoload_friend";
    private final int USER_AVATAR_SIZE = (int) AppData.getContext().getResources()
            .getDimension(R.dimen.timeline_user_avatar_size);
    /**
     * Written through setListBusy by the scroll listener; while true, bindView defers the network
     * avatar load to doBindView.
     */
    private boolean mListBusy = false;
    private View mAtUserLayout;
    private ListView mAtUserListView;
    private PullToRefreshListView mListView;
    private FriendAdapter mAdapter;
    private SearchResultAdapter mResultAdapter;
    private FriendDataHelper mFriendDataHelper;
    private Cursor mCursor;
    private RecipientsEditor mQueryText;
    /**
     * Replaced wholesale by the editor's account list on every text change, so the editor decides
     * the selection and rows only read this list to draw check marks.
     */
    private ArrayList<Friend> mSelectedFriends = new ArrayList<Friend>();
    /**
     * Replaced by each remote search response and read live by SearchResultAdapter.
     */
    private ArrayList<AtUserRequestData> mAtUserResultSet = new ArrayList<AtUserRequestData>();
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    // With nothing selected the result is canceled; otherwise the counts are
                    // raised asynchronously and the activity finishes without waiting for that
                    // task.
                    if (mSelectedFriends.isEmpty()) {
                        setResult(RESULT_CANCELED);
                    } else {
                        // The task receives the same list instance that is put into the result
                        // intent.
                        new IncreaseAtTimeTask().execute(mSelectedFriends);
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_AT_FRIENDS, mSelectedFriends);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private PullToRefreshListView.PullDownStateListener mPullDownStateListener = new PullToRefreshListView.PullDownStateListener() {

        @Override
        public void onPullDownStarted(PullToRefreshListView listView) {
        }

        @Override
        public void onRefresh(PullToRefreshListView listView) {
            // A refresh always starts from cursor 0, the first page; if the request cannot be
            // sent, the refreshing indicator is turned off again.
            mListView.setRefreshing(true);
            try {
                getFriends(0);
            } catch (IOException e) {
                mListView.setRefreshing(false);
            }
        }

        @Override
        public void onBouncingEnd(PullToRefreshListView listView) {

        }
    };
    private FuuboBaseAsyncHandler<FriendsRequestData> mGetFriendHandler;
    private String mLoadingFriendsFormatter;

    public static void insertAtFriends(EditText editText, List<Friend> friends) {
        StringBuffer buffer = new StringBuffer();
        for (Friend friend : friends) {
            buffer.append("@");
            buffer.append(friend.getScreenName());
            buffer.append(" ");
        }
        CommonUtils.insertTextToEditText(editText, buffer.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atfriends);
        findViews();

        // Both animations are loaded once here and reused by showSearchList and hideSearchList.
        mFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fadein_left_anim);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fadeout_right_anim);

        // Scoped to the current user's id; the same helper backs the loader and the mention-count
        // updates.
        mFriendDataHelper = new FriendDataHelper(CurrentUser.getCurrentFuuboUser()
                .getId());
        mAdapter = new FriendAdapter(getApplicationContext(), getLayoutInflater());
        mListView.setAdapter(mAdapter);
        // Only scroll state changes reach the base listener; onScroll is overridden with an empty
        // body.
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter) {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Intentionally Blank
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // Dragging the list hides the keyboard so more rows become visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyBoardUtils.hideSoftInput(mQueryText);
                }
            }

        });
        // Tapping the action bar scrolls the friend list back to the top.
        ActionBarUtils.findActionBarContainer(this).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListViewUtils.smoothScrollListViewToTop(mListView);
                    }
                });

        mResultAdapter = new SearchResultAdapter(this);
        mAtUserListView.setAdapter(mResultAdapter);
        mAtUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search results carry only a nickname, so the Friend appended to the editor is
                // built from that alone; mSelectedFriends is refreshed from the editor in the text
                // watcher, not here.
                mQueryText.appendAccount(new Friend(mResultAdapter.getItem(position).nickname));
                hideSearchList();

            }
        });

        // Loader id 0 starts with no arguments, so the first query has no keyword; the text
        // watcher later restarts this same id with one.
        getSupportLoaderManager().initLoader(0, null, this);

        // Formatted with the next cursor and the total number while pages are being downloaded.
        mLoadingFriendsFormatter = getString(R.string.atfriends_pulldown_loading_formatter);
    }

    private void findViews() {
        mListView = (PullToRefreshListView) findViewById(android.R.id.list);
        mListView.setPullDownStateListener(mPullDownStateListener);
        mListView.setPullString(getString(R.string.atfriends_pull_text));
        mListView.setReleaseString(getString(R.string.atfriends_release_text));
        mListView.setRefreshingString(getString(R.string.atfriends_pulldown_refresh_text));
        mListView.getMajorTextView().setTextColor(me.imid.fuubo.app.AppData.getColor(R.color.classE));
        mListView.setIndicatorRes(R.drawable.pullheader_indicator3);

        mAtUserLayout = (View) findViewById(R.id.layout_atuser);
        mAtUserListView = (ListView) findViewById(R.id.list_atuser);
        findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
        mQueryText = (RecipientsEditor) findViewById(R.id.text_query);
        // Each change filters the local list at once and schedules a debounced remote search for
        // the text at the selection.
        mQueryText.addTextChangedListener(new TextWatcher() {
            private long mTextChangeTime;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change stamps the time, and the runnable posted 500 ms later searches only
                // if no later change replaced the stamp; typing at t=0 and t=300 makes the first
                // runnable, at t=500, see 300 instead of 0 and skip, so only the one at t=800
                // searches.
                mTextChangeTime = System.currentTimeMillis();
                String queryString = mQueryText.getSelectionText();
                mQueryText.postDelayed(new SearchRunnable(mTextChangeTime) {
                    @Override
                    public void run() {
                        if (mTextChangeTime == mTimeSpan) {
                            super.run();
                        }
                    }
                }, 500);
                // Local filtering is not debounced: the loader restarts on every change with the
                // escaped text.
                Bundle bundle = new Bundle();
                bundle.putString(KEYWORD, sqliteEscape(queryString));
                getSupportLoaderManager().restartLoader(0, bundle, AtFriendsActivity.this);

                // Relies on getAccounts returning an ArrayList, since the result is cast before it
                // is stored.
                mSelectedFriends = (ArrayList<Friend>) mQueryText.getAccounts();
            }
        });
    }

    /**
     * The overlay appears only if the query of the finished search still equals the current
     * selection text, so a late response for text the user has since changed does not show it; the
     * fade-in runs only when the overlay is hidden.
     */
    private void showSearchList(String queryString) {

        if (queryString.equals(mQueryText.getSelectionText())) {
            if (!mAtUserLayout.isShown()) {
                mAtUserLayout.startAnimation(mFadeInAnimation);
                mAtUserLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's layout space; the fade-out runs only if it is
     * currently shown.
     */
    private void hideSearchList() {
        if (mAtUserLayout.isShown()) {
            mAtUserLayout.startAnimation(mFadeOutAnimation);
            mAtUserLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Escapes with '/': slashes are doubled first so the slashes added by later steps are not
     * doubled again, quotes are doubled, and brackets, %, &, _ and parentheses get a '/' prefix.
     * For example "a_b%" becomes "a/_b/%" and "it's" becomes "it''s"; null or empty input is
     * returned unchanged.
     */
    public static String sqliteEscape(String keyWord) {
        if (!TextUtils.isEmpty(keyWord)) {

            keyWord = keyWord.replace("/", "//");
            keyWord = keyWord.replace("'", "''");
            keyWord = keyWord.replace("\"", "\"\"");
            keyWord = keyWord.replace("[", "/[");
            keyWord = keyWord.replace("]", "/]");
            keyWord = keyWord.replace("%", "/%");
            keyWord = keyWord.replace("&", "/&");
            keyWord = keyWord.replace("_", "/_");
            keyWord = keyWord.replace("(", "/(");
            keyWord = keyWord.replace(")", "/)");

        }
        return keyWord;
    }

    /**
     * The handler is built on first use and reused for every page and every later refresh; its
     * mResult list gathers friends across pages until the last page triggers the save.
     */
    private void getFriends(final int cursor) throws IOException {
        if (mGetFriendHandler == null) {
            mGetFriendHandler = new FuuboBaseAsyncHandler<FriendsRequestData>() {
                private List<Friend> mResult = new ArrayList<Friend>();
                private Gson mGson = new Gson();

                @Override
                public void onPostExecute(FriendsRequestData result) throws Exception {
                    mResponseBuilder.reset();

                    for (User user : result.users) {
                        Friend friend = new Friend(CurrentUser.getSelectedUserId(),
                                user);
                        mResult.add(friend);
                    }
                    // A nonzero next_cursor means more pages follow; with next_cursor 200 and
                    // total_number 532 the header is formatted with 200 and 532 and the page at
                    // cursor 200 is requested.
                    int nextCursor = result.next_cursor;
                    if (nextCursor < result.total_number) {
                        mListView.setMajorText(String.format(mLoadingFriendsFormatter, nextCursor,
                                result.total_number));
                    }
                    if (nextCursor != 0) {
                        getFriends(nextCursor);
                    } else {
                        mListView.setMajorText(getString(R.string.atfriends_pulldown_saving));

                        // The bulk write runs off the UI thread with a fresh helper, and the
                        // refreshing indicator stops and the success toast shows only after the
                        // write completes.
                        CommonUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                new FriendDataHelper(CurrentUser.getCurrentFuuboUser()
                                        .getId()).bulkUpdateOrInsert(mResult);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                mListView.setRefreshing(false);
                                Toast.makeText(getApplicationContext(),
                                        R.string.atfriends_pulldown_loading_succeed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }

                // Any error during paging stops the refreshing indicator, and friends gathered so
                // far are not saved.
                @Override
                protected void onUnCaughtThrowable(Throwable t) {
                    mListView.setRefreshing(false);
                }

                @Override
                public FriendsRequestData parseData(String data) {
                    return mGson.fromJson(data, FriendsRequestData.class);
                }

            };
        }
        // Requests up to 100 friends per page starting at the given cursor, with the current
        // user's id and token.
        Friendships.friends(CurrentUser.getCurrentFuuboUser().getId(), CurrentUser
                        .getCurrentFuuboUser().getToken(),
                100, cursor, mGetFriendHandler);
    }

    /**
     * The key stays null for the first initLoader call, which passes no arguments.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String key = null;
        if (args != null) {
            key = args.getString(KEYWORD);
        }
        return mFriendDataHelper.getCursorLoader(getApplicationContext(), key);
    }

    /**
     * changeCursor closes the previous cursor. An empty result starts a pull-down refresh only
     * while the per-account preference is still true, its default, and then sets it to false, so
     * later empty results, filtered ones included, do not download again.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        mAdapter.changeCursor(mCursor);
        if (mAdapter.getCount() == 0) {
            String key = PREF_AUTOLOAD_FRIEND + CurrentUser.getSelectedUserId();
            if (PreferenceUtils.getPrefBoolean(key, true)) {
                mListView.refresh();
                PreferenceUtils.setPrefBoolean(key, false);
            }
        }
    }

    /**
     * Drops every reference to the old cursor so the adapter stops reading it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursor = null;
        mAdapter.changeCursor(null);
    }

    /**
     * Raises the stored mention count of each friend in the first parameter list on a background
     * thread, through the shared helper.
     */
    private class IncreaseAtTimeTask extends AsyncTask<List<Friend>, Void, Void> {

        @Override
        protected Void doInBackground(List<Friend>... params) {
            for (Friend friend : params[0]) {
                mFriendDataHelper.increaseAtTime(friend);
            }
            return null;
        }
    }

    /**
     * Starts with no cursor and no auto-requery; as a SlowAdapter it lets avatar loads be deferred
     * while the list is busy scrolling.
     */
    private final class FriendAdapter extends CursorAdapter implements SlowAdapter {

        private final LayoutInflater mInflater;
        private final int IMAGE_SIZE;

        public FriendAdapter(Context context, LayoutInflater inflater) {
            super(context, null, false);
            mInflater = inflater;
            IMAGE_SIZE = (int) context.getResources().getDimension(R.dimen.image_thumbnail_size);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.listitem_atfriend, null);
        }

        /**
         * The holder is created once and cached in the view tag; the check mark is reset before
         * being set because row views are recycled, and contains relies on Friend equality.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final Friend friend = Friend.fromCursor(cursor);
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
                view.setTag(holder);
            }
            holder.position = cursor.getPosition();
            holder.checkedFlag.setVisibility(View.INVISIBLE);
            holder.nameText.setText(friend.getVerifiedName());
            if (mSelectedFriends.contains(friend)) {
                holder.checkedFlag.setVisibility(View.VISIBLE);
            }
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoDialogActivity.startViewUserInfo(AtFriendsActivity.this,
                            friend.getUid());
                }
            });
            // While busy, the avatar load is made with the last argument true and the friend is
            // stored under BIND_DATA_TAG for a later doBindView; otherwise the tag is cleared and
            // the full load runs now.
            if (mListBusy) {
                PicassoImageLoader.with(AtFriendsActivity.this)
                        .loadAvatar(holder.icon, friend.getIconUrl(), IMAGE_SIZE, true);
                view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, friend);
            } else {
                view.setTag(SlowAdapterOnScrollListener.BIND_DATA_TAG, null);
                doBindView(view, friend);
            }
        }

        @Override
        public void setListBusy(boolean value) {
            mListBusy = value;
        }

        /**
         * Does nothing while the list is busy; otherwise loads the avatar with the last argument
         * false.
         */
        @Override
        public void doBindView(View child, Object data) {
            if (!mListBusy) {
                Holder holder = (Holder) child.getTag();
                if (holder == null) {
                    holder = new Holder(child);
                    child.setTag(holder);
                }
                PicassoImageLoader.with(AtFriendsActivity.this)
                        .loadAvatar(holder.icon, ((Friend) data).getIconUrl(), IMAGE_SIZE, false);
            }
        }

        /**
         * Stores the cursor position from the last bind so a click can rebuild the friend of that
         * row from the shared cursor.
         */
        private class Holder implements View.OnClickListener {
            int position;
            View contentView;
            TextView nameText;
            View checkedFlag;
            ImageView icon;

            public Holder(View view) {
                contentView = view;
                nameText = (TextView) view.findViewById(R.id.name);
                checkedFlag = view.findViewById(R.id.check_flag);
                icon = (ImageView) view.findViewById(R.id.icon);
                contentView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Moves the shared cursor that the adapter also reads; bindView reads each row
                // from the cursor passed to it, so this move does not change what later binds
                // show.
                mCursor.moveToPosition(position);
                Friend friend = Friend.fromCursor(mCursor);
                // The editor is updated and the check mark toggled at once; mSelectedFriends
                // itself is replaced by the text watcher.
                if (mSelectedFriends.contains(friend)) {
                    mQueryText.removeAccount(friend);
                    checkedFlag.setVisibility(View.INVISIBLE);
                } else {
                    mQueryText.appendAccount(friend);
                    checkedFlag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads mAtUserResultSet on each call, so replacing that list and calling notifyDataSetChanged
     * refreshes the overlay; item ids are simply positions.
     */
    private final class SearchResultAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchResultAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAtUserResultSet.size();
        }

        @Override
        public AtUserRequestData getItem(int position) {
            return mAtUserResultSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; only the nickname is shown.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_atuser_result, null);
            }
            AtUserRequestData result = getItem(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.name);
            nameText.setText(result.nickname);
            return convertView;
        }

    }

    /**
     * mTimeSpan holds the time stamp captured when the runnable was posted, for comparison in the
     * subclass.
     */
    private class SearchRunnable implements Runnable {
        protected long mTimeSpan;

        public SearchRunnable(long timespan) {
            mTimeSpan = timespan;
        }

        @Override
        public void run() {
            try {
                // Reads the selection text when the runnable runs, not when it was posted.
                final String q = mQueryText.getSelectionText();

                // Empty text hides the overlay without sending a request.
                if (TextUtils.isEmpty(q)) {
                    hideSearchList();
                } else {
                    Search.at_users(CurrentUser.getToken(),
                            q,
                            0,
                            new FuuboBaseAsyncHandler<ArrayList<AtUserRequestData>>() {
                                @Override
                                public void onPostExecute(ArrayList<AtUserRequestData> result)
                                        throws Exception {
                                    mAtUserResultSet = result;
                                    mResultAdapter.notifyDataSetChanged();
                                    if (mAtUserResultSet.isEmpty()) {
                                        hideSearchList();
                                    } else {
                                        // q is passed so showSearchList can drop this result if
                                        // the text changed while the request was in flight.
                                        showSearchList(q);
                                    }
                                }

                                @Override
                                protected void onUnCaughtThrowable(Throwable t) {
                                    hideSearchList();
                                }

                                @Override
                                public ArrayList<AtUserRequestData> parseData(String data) {
                                    // A TypeToken keeps the generic element type so Gson builds
                                    // AtUserRequestData objects rather than plain maps.
                                    Type collectionType = new TypeToken<ArrayList<AtUserRequestData>>() {
                                    }
                                            .getType();
                                    ArrayList<AtUserRequestData> list = new Gson().fromJson(data,
                                            collectionType);
                                    return list;
                                }
                            }
                    );
                }
            } catch (IOException e) {
                // If the request cannot be sent, the overlay is hidden as for an empty result.
                hideSearchList();
            }
        }
    }
}
