/*
 * Lets the user pick accounts to mention. Typing in the RecipientsEditor schedules a delayed
 * search, which calls Search.at_users with the current token and the editor's selection text.
 * Results are merged into mAtUserResultSet, which SearchResultAdapter shows, and tapping a row
 * appends that nickname to the editor. The list starts with friends loaded from
 * AtFriendsDataHelper. confirm saves the chosen Friend list through the same helper and returns it
 * under EXTRA_AT_FRIENDS.
 */
package me.imid.fuubo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.AtFriendsDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.AtUserRequestData;
import me.imid.fuubo.type.weibo.Friend;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.vendor.weibo.Search;
import me.imid.fuubo.widget.AvatarImageView;
import me.imid.fuubo.widget.FuuboToast;
import me.imid.fuubo.widget.RecipientsEditor;

public class AtFriendsActivity extends BaseFuuboActivity {

    private static final String TOAST_NO_MESSAGE = AppData.getString(R.string.at_no_user);
    public static final String EXTRA_AT_FRIENDS = "extra_at_friends";
    private SearchResultAdapter mResultAdapter;
    private final int USER_AVATAR_SIZE = (int) AppData.getDimension(R.dimen.timeline_user_avatar_size);

    private AtFriendsDataHelper mDataHelper = new AtFriendsDataHelper();
    /**
     * Replaced, not appended to, on each getData call with the editor's current accounts; confirm
     * returns exactly this list.
     */
    private ArrayList<Friend> mSelectedFriends = new ArrayList<>();
    /**
     * Shared by the adapter and the search callbacks. It is seeded from stored friends in
     * initViews, and later search results are added in front of it rather than replacing it.
     */
    private ArrayList<AtUserRequestData> mAtUserResultSet = new ArrayList<>();
    /**
     * Timestamp of the latest getData call; a delayed search runs only if this field still holds
     * the time that search was scheduled with.
     */
    private long mLastTextChangeTime;

    @Bind(R.id.text_query)
    RecipientsEditor mTextQuery;
    @Bind(R.id.tool_bar)
    Toolbar mToolBar;
    @Bind(R.id.listview)
    ListView mListView;

    public static void insertAtFriends(EditText editText, List<Friend> friends) {
        StringBuilder buffer = new StringBuilder();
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
        ButterKnife.bind(this);
        initViews();
        initActionbar();

    }

    private void initActionbar() {
        mToolBar.setBackgroundColor(me.imid.fuubo.app.AppData.getColor(R.color.theme_color));
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        mAtUserResultSet.addAll(mDataHelper.getList());
        mResultAdapter = new SearchResultAdapter(this);
        mListView.setAdapter(mResultAdapter);

        mListView.setPadding(0, 0, 0, CommonUtils.getTransparentNavigationBarHeight(this));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list with a finger.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyBoardUtils.hideSoftInput(mTextQuery);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        mTextQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getData();
            }
        });
        // Only the search action triggers getData, yet true is returned for every action, so the
        // editor consumes all of them.
        mTextQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        getData();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Debounces searching: each call stamps mLastTextChangeTime and posts a search 100 ms later
     * that runs only if no newer call happened. For changes at 0 ms and 50 ms, the first check at
     * 100 ms sees 50 and skips, and the second search runs at 150 ms.
     */
    private void getData() {
        final long mTextChangeTime = System.currentTimeMillis();
        mLastTextChangeTime = mTextChangeTime;
        mTextQuery.postDelayed(new SearchRunnable(mTextChangeTime) {
            public void run() {
                // only at the last text change will fire a search
                if (mLastTextChangeTime == mTimeSpan) {
                    super.run();
                }
            }
        }, 100);
        // Raw cast: getAccounts has to return an ArrayList at runtime, otherwise this line throws
        // ClassCastException.
        mSelectedFriends = (ArrayList) mTextQuery.getAccounts();
    }

    @OnClick(R.id.confirm)
    void confirm() {
        // With nothing selected, the activity returns RESULT_CANCELED and stores nothing.
        // Otherwise it saves the selection first, then returns it under EXTRA_AT_FRIENDS with
        // RESULT_OK.
        if (mSelectedFriends.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            mDataHelper.bulkUpdateOrInsert(mSelectedFriends);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_AT_FRIENDS, mSelectedFriends);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_user, null);
            }
            final AtUserRequestData result = getItem(position);
            // The Holder cached in the view's tag means the three findViewById lookups run only
            // the first time a row view is used.
            Holder holder = getHolder(convertView);
            holder.screenName.setText(result.nickname);
            holder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up again by position when tapped and appends a Friend built
                    // from its nickname to the editor.
                    mTextQuery.appendAccount(new Friend(mResultAdapter.getItem(position).nickname));
                }
            });
            return convertView;
        }

        private class Holder {
            private AvatarImageView avatarImageView;
            private TextView screenName;
            private RelativeLayout holder;

            public Holder(View view) {
                avatarImageView = (AvatarImageView) view.findViewById(R.id.user_avatar);
                screenName = (TextView) view.findViewById(R.id.name);
                holder = (RelativeLayout) view.findViewById(R.id.holder);
            }
        }

        public Holder getHolder(View view) {
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }


    /**
     * Carries the time its search was scheduled; the subclass in getData compares it with
     * mLastTextChangeTime before calling this run.
     */
    private class SearchRunnable implements Runnable {

        protected long mTimeSpan;

        public SearchRunnable(long timespan) {
            mTimeSpan = timespan;
        }

        @Override
        public void run() {
            try {
                String q = mTextQuery.getSelectionText();

                // TextUtils.isEmpty is true for null as well as "", so neither case sends a
                // request.
                if (!TextUtils.isEmpty(q)) {
                    Search.at_users(CurrentUser.getToken(), q, 0, new FuuboBaseAsyncHandler<ArrayList<AtUserRequestData>>() {
                        @Override
                        public void onPostExecute(ArrayList<AtUserRequestData> result) throws Exception {
                            // New results go in front of the existing entries, then
                            // removeDuplicateWithOrder runs over the whole list before the adapter
                            // is refreshed.
                            mAtUserResultSet.addAll(0, result);
                            CommonUtils.removeDuplicateWithOrder(mAtUserResultSet);
                            mResultAdapter.notifyDataSetChanged();
                            // The toast appears only when the merged list, earlier entries
                            // included, ends up empty.
                            if (mAtUserResultSet.isEmpty()) {
                                FuuboToast.makeText(AtFriendsActivity.this, TOAST_NO_MESSAGE, FuuboToast.ToastType.NO_MESSAGE, 2000).show();
                            }
                        }

                        @Override
                        protected void onUnCaughtThrowable(Throwable t) {
                            FuuboToast.makeText(AtFriendsActivity.this, R.string.toast_no_network, FuuboToast.ToastType.FAIL, 2000).show();
                        }

                        @Override
                        public ArrayList<AtUserRequestData> parseData(String data) {
                            // TypeToken keeps the generic element type, so Gson builds
                            // AtUserRequestData objects rather than plain maps.
                            Type collectionType = new TypeToken<ArrayList<AtUserRequestData>>() {
                            }.getType();
                            ArrayList<AtUserRequestData> friends = new Gson().fromJson(data, collectionType);
                            return friends;
                        }
                    });

                }
            } catch (IOException e) {
                // An IOException thrown while sending the request gets the same no-network toast
                // as a failure reported through onUnCaughtThrowable.
                FuuboToast.makeText(AtFriendsActivity.this, R.string.toast_no_network, FuuboToast.ToastType.FAIL, 2000).show();
            }
        }
    }

}
