/*
 * FriendActivity shows one user's followers and friends as two ViewPager pages, page 0 for
 * followers and page 1 for friends, with tab labels kept in step through setShowFollower. The user
 * arrives as a JSON extra and is decoded before any fragment is built, so findViews must run first
 * because setShowFollower touches the tabs, search box and drawer. A search drawer, whose button
 * is shown only for the selected account's own lists, debounces typing. After that delay a
 * SearchRunnable calls Search.at_users, whose reply replaces mAtUserResultSet, the list that
 * SearchResultAdapter reads. Tapping a result opens that user's profile by nickname.
 */
package me.imid.fuubo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import me.imid.common.data.AppData;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.common.views.SmartDrawer;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.AtUserRequestData;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.ui.fragment.FriendFragment;
import me.imid.fuubo.vendor.weibo.Search;

/**
 * 关注列表
 */
public class FriendActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * 当前User
     */
    private User mUser;
    /**
     * 关注列表显示的关注者/粉丝
     */
    private boolean mShowFollower;

    /**
     * 传递User的Extra key
     */
    public static String EXTRA_USER = "extra_user";


    /**
     * Boolean extra that picks the followers page when true; parseIntent treats a missing value as
     * true.
     */
    public static String EXTRA_VIEW_FOLLOWER = "extra_view_follower";
    /**
     * 粉丝列表的Fragment
     */
    private FriendFragment mFollowersFragment;
    /**
     * 关注列表的Fragment
     */
    private FriendFragment mFriendsFragment;
    //粉丝
    private TextView mTabFollowers;
    //关注的用户
    private TextView mTabFriends;
    //搜索
    private View mBtnSearch;

    //搜索抽屉
    private SmartDrawer mSmartDrawer;
    //搜索输入框
    private EditText mSearchEditText;
    //搜索视图
    private View mSearchLayout;
    /**
     * Result list for the search drawer, bound to mResultAdapter in onCreate and faded in or out
     * as a whole by showSearchList and hideSearchList.
     */
    private ListView mSearchListView;
    //搜索的适配器
    private SearchResultAdapter mResultAdapter;
    //页面的适配器
    private FriendPagerAdapter mAdapter;
    //搜索出来的结果
    private ArrayList<AtUserRequestData> mAtUserResultSet = new ArrayList<AtUserRequestData>();

    //搜索列表的动画
    private Animation mFadeInAnimation;
    /**
     * Played by hideSearchList when it makes the result layout invisible.
     */
    private Animation mFadeOutAnimation;

    /**
     * Time of the latest edit; each delayed SearchRunnable carries the time of its own edit and
     * runs only if the two still match, so a burst of typing sends one request.
     */
    private long mTextChangeTime;

    /**
     * 查看关注列表
     * @param user 要查看的用户
     * @param viewFollower 查看粉丝还是关注列表
     */
    public static void viewFriend(final User user, final boolean viewFollower) {
        // A null user starts nothing.
        if (user != null) {
            Intent intent = new Intent(AppData.getContext(),
                    FriendActivity.class);
            intent.putExtra(FriendActivity.EXTRA_VIEW_FOLLOWER, viewFollower);
            // The user travels as a JSON string and is rebuilt with User.fromJson in parseIntent.
            intent.putExtra(FriendActivity.EXTRA_USER, user.getJson());

            AppData.startActivity(intent);
        }
    }

    /**
     * 当前Activity创建
     * @param savedInstanceState 保存的状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        // Must come before parseIntent and setShowFollower, which use the views found here.
        findViews();

        // Without the user extra the activity finishes at once and no fragments or listeners are
        // set up.
        if (!parseIntent()) {
            finish();
            return;
        }
        // The third argument is true for exactly one of the two fragments, the one whose page
        // matches mShowFollower.
        mFollowersFragment = FriendFragment.newInstance(mUser, true,
                mShowFollower);
        mFriendsFragment = FriendFragment.newInstance(mUser, false,
                !mShowFollower);

        // Set title & show follower
        getActionBar().setTitle(mUser.screen_name);
        mTabFriends.setText(getString(R.string.friend_tab_friends,
                mUser.friends_count));
        mTabFollowers.setText(getString(R.string.friend_tab_followers,
                mUser.followers_count));
        // Selects the matching tab, sets the search hint and closes the drawer.
        setShowFollower(mShowFollower);

        // Disable swipe back for friends tab
        setSwipeBackEnable(mShowFollower);

        // Only show search when viewing current user's friends
        if (mUser.id == CurrentUser.getSelectedUserId()) {
            // Only when the viewed user's id equals the selected account's id is the search button
            // made visible; otherwise it keeps its layout visibility.
            mBtnSearch.setVisibility(View.VISIBLE);
        }

        mAdapter = new FriendPagerAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // A 2-unit gap, converted to pixels, between pages, filled with the colour from the theme
        // attribute viewpager_margin.
        mViewPager.setPageMargin(CommonUtils.convertDimenToPix(2));
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.viewpager_margin, typedValue, true);
        mViewPager.setPageMarginDrawable(new ColorDrawable(typedValue.data));
        // Page 0 is followers and page 1 friends; false jumps without the scroll animation.
        mViewPager.setCurrentItem(mShowFollower ? 0 : 1, false);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps tabs, hint and swipe-back in step with a page changed by swiping, with
                // swipe-back on only for page 0, then asks the newly shown fragment to load.
                setShowFollower(position == 0);
                setSwipeBackEnable(position == 0);
                if (position == 0) {
                    mFollowersFragment.performLoad();
                } else {
                    mFriendsFragment.performLoad();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //搜索的结果
        mResultAdapter = new SearchResultAdapter(this);
        mSearchListView.setAdapter(mResultAdapter);

        mFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fadein_left_anim);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fadeout_right_anim);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recorded before posting so the runnable created below carries this same value.
                mTextChangeTime = System.currentTimeMillis();
                // 延时搜索，只执行最后一次输入的搜索
                mSearchEditText.postDelayed(new SearchRunnable(mTextChangeTime, mShowFollower) {
                    @Override
                    public void run() {
                        // Example: edits at 1000 and 1300 ms; the first runnable fires at 1500,
                        // finds 1300 not equal to 1000 and does nothing; the second fires at 1800
                        // and searches.
                        if (mTextChangeTime == mTimeSpan) {
                            super.run();
                        }
                    }
                }, 500);
            }
        });

        mSmartDrawer.setSmartDrawerListener(new SmartDrawer.SmartDrawerListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onOpened() {
                // 打开后显示键盘
                KeyBoardUtils.showKeyBoard(mSearchEditText);
            }

            @Override
            public void onClose() {
                // 清空数据
                mSearchEditText.setText("");
                // 关闭时隐藏键盘
                KeyBoardUtils.hideSoftInput(mSearchEditText);
            }

            @Override
            public void onClosed() {

            }

        });
    }

    @Override
    protected boolean immerseNavigationBar() {
        return false;
    }

    /**
     * 关闭搜索抽屉
     */
    public void closeSmartDrawer() {
        mSmartDrawer.animateClose();
    }

    /**
     * 解析Intent, 看传递过来是关注用户还是fans的参数
     * @return 解析成功返回true, 否则返回false
     */
    private boolean parseIntent() {
        // Starts true and becomes false only when the user extra is absent.
        boolean result = true;
        Intent intent = getIntent();
        String userStr = intent.getStringExtra(EXTRA_USER);
        if (userStr == null) {
            result = false;
        } else {
            mUser = User.fromJson(userStr);
            // Defaults to the followers page when the flag is not supplied.
            mShowFollower = intent.getBooleanExtra(EXTRA_VIEW_FOLLOWER, true);
        }
        return result;
    }

    /**
     * 是否显示粉丝
     * @param showFollower
     */
    private void setShowFollower(boolean showFollower) {
        // Both tabs are cleared first so exactly one ends up selected.
        mShowFollower = showFollower;
        mTabFollowers.setSelected(false);
        mTabFriends.setSelected(false);
        if (mShowFollower) {
            mTabFollowers.setSelected(true);
            mSearchEditText.setHint(R.string.friend_search_followers);
        } else {
            mTabFriends.setSelected(true);
            mSearchEditText.setHint(R.string.friend_search_friends);
        }
        // 切换时关闭抽屉
        mSmartDrawer.animateClose();
    }


    private ViewPager mViewPager;
    /**
     * 布局文件中的控件
     */
    private void findViews() {
        mSearchEditText = (EditText) findViewById(R.id.edit_search);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSmartDrawer = (SmartDrawer) findViewById(R.id.drawer);
        mTabFollowers = (TextView) findViewById(R.id.tab_followers);
        mTabFriends = (TextView) findViewById(R.id.tab_friends);
        mTabFollowers.setOnClickListener(this);
        mTabFriends.setOnClickListener(this);
        mBtnSearch = findViewById(R.id.btn_search);
        mBtnSearch.setOnClickListener(this);

        mSearchLayout = findViewById(R.id.layout_search);
        mSearchListView = (ListView) findViewById(R.id.list_search);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_followers:
                // If the page actually changes, onPageSelected also runs and triggers the fragment
                // load; this call covers the tab state directly.
                mViewPager.setCurrentItem(0);
                setShowFollower(true);
                break;
            case R.id.tab_friends:
                mViewPager.setCurrentItem(1);
                setShowFollower(false);
                break;
            case R.id.btn_search:
                // Opens the drawer if closed, closes it if open; opening shows the keyboard and
                // closing clears the query.
                mSmartDrawer.animateToggle();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search drawer and leaves the activity only when it is already
        // closed.
        if (mSmartDrawer.isOpened()) {
            mSmartDrawer.animateClose();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 显示搜索列表
     * @param queryString 搜索的字符串
     */
    private void showSearchList(String queryString) {
        // A response is shown only if its query still matches the box. A reply for older text
        // does not reveal the list.
        if (queryString.equals(mSearchEditText.getText().toString())) {
            // Skips the fade-in when the list is already visible, so repeated results do not
            // restart the animation.
            if (!mSearchLayout.isShown()) {
                mSearchLayout.startAnimation(mFadeInAnimation);
                mSearchLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏搜索列表
     */
    private void hideSearchList() {
        // Hides only a visible list, so repeated empty queries do not replay the fade-out.
        if (mSearchLayout.isShown()) {
            mSearchLayout.startAnimation(mFadeOutAnimation);
            mSearchLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 延时执行的搜索任务
     */
    private class SearchRunnable implements Runnable {

        /**
         * Protected so the anonymous subclass in onCreate can compare it with mTextChangeTime.
         */
        protected long mTimeSpan;
        /**
         * Sent to Search.at_users as 1 for followers and 0 for friends.
         */
        private boolean mSearchFollower;

        public SearchRunnable(long timespan, boolean searchFollower) {
            mTimeSpan = timespan;
            mSearchFollower = searchFollower;
        }

        @Override
        public void run() {
            try {
                // Read when the runnable fires, not when it was posted, and captured as q to check
                // the reply against later.
                final String q = mSearchEditText.getText().toString();
                // An empty query hides the list without sending a request.
                if (TextUtils.isEmpty(q)) {
                    hideSearchList();
                } else {
                    // An IOException thrown while issuing the request hides the list in the catch
                    // below.
                    Search.at_users(CurrentUser.getToken(), q,
                            mSearchFollower ? 1 : 0, new FuuboBaseAsyncHandler<ArrayList<AtUserRequestData>>() {

                                @Override
                                public void onPostExecute(final ArrayList<AtUserRequestData> result) throws Exception {
                                    // A response for text no longer in the box is ignored; any
                                    // other replaces the whole result set that the adapter reads from.
                                    if (!q.equals(mSearchEditText.getText().toString())) {
                                        return;
                                    }
                                    // Replaces the reference the adapter reads from, then tells
                                    // the list to redraw.
                                    mAtUserResultSet = result;
                                    mResultAdapter.notifyDataSetChanged();
                                    // No matches hide the list; otherwise it is shown if the query
                                    // is still current.
                                    if (mAtUserResultSet.isEmpty()) {
                                        hideSearchList();
                                    } else {
                                        showSearchList(q);
                                    }
                                }

                                @Override
                                protected void onUnCaughtThrowable(final Throwable t) {
                                    // Any failure while handling the request hides the list and
                                    // keeps the old results.
                                    hideSearchList();
                                }

                                @Override
                                public ArrayList<AtUserRequestData> parseData(final String data) {
                                    // An anonymous TypeToken keeps the element type of the list,
                                    // which a plain class literal loses to erasure, so Gson builds
                                    // AtUserRequestData objects.
                                    Type userListType = new TypeToken<ArrayList<AtUserRequestData>>() {
                                    }.getType();
                                    ArrayList<AtUserRequestData> result = new Gson().fromJson(data, userListType);
                                    return result;
                                }
                            });
                }
            } catch (final IOException e) {
                hideSearchList();
            }
        }

    }

    //搜索结果的适配器
    private final class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public SearchResultAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the field on each call, so a result set swapped in by the search reply is seen
            // after notifyDataSetChanged.
            return mAtUserResultSet.size();
        }

        @Override
        public AtUserRequestData getItem(int position) {
            return mAtUserResultSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a new row is inflated only when none is supplied.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_search_friend, null);
            }
            final AtUserRequestData result = getItem(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.name);
            nameText.setText(result.nickname);
            // A new listener is set on every bind so a recycled row opens the user now shown in
            // it, not the one it held before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The profile is looked up by nickname, the only user field this adapter uses.
                    UserInfoActivity.startViewUserInfo(FriendActivity.this, result.nickname);
                }
            });

            return convertView;
        }
    }

    /**
     * 粉丝/关注页面的适配器
     */
    private class FriendPagerAdapter extends FragmentPagerAdapter {

        public FriendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in onCreate: 0 gives followers, any other position
            // friends.
            return position == 0 ? mFollowersFragment : mFriendsFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, followers and friends.
            return 2;
        }
    }

}
