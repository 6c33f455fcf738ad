/*
 * Runs a search screen where the user types a query into the action bar and sees either status
 * results or user results below it. onCreate sets up the two tab views, the toolbar with its query
 * box, and starts on the status tab. The text watcher copies each edit into mSearchString, and
 * isSearchWeibo records the chosen tab. A keyboard search action or a tab click both call
 * changeContentFragment. It reads those two fields, picks a fragment through getFragment and swaps
 * it into layout_container.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import me.imid.common.utils.KeyBoardUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.fragment.TopicFragment;
import me.imid.fuubo.ui.fragment.UsersSearchFragment;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;
import me.imid.fuubo.widget.FuuboToast;

/**
 * Search screen with two tabs, statuses and users. The query box lives in the action bar, and
 * results are shown in a fragment placed in layout_container.
 */
public class SearchActivity extends BaseFuuboActivity implements View.OnClickListener {
    private TextView mSearchWeibo;
    private TextView mSearchUser;
    private EditText mEditText;
    private ActionBar mActionBar;
    /**
     * The tags are the fragment class names. getFragment and changeContentFragment compare against
     * them to choose which fragment class to build.
     */
    private static final String WEIBO_TAG = TopicFragment.class.getName();
    private static final String USERS_TAG = UsersSearchFragment.class.getName();
    /**
     * True selects the status tab and false the user tab. intBar and onClick set it, and
     * changeContentFragment reads it to pick the fragment.
     */
    private boolean isSearchWeibo;
    /**
     * Holds the latest query text. It starts with no characters, so searching before typing shows
     * the no-keyword toast.
     */
    private String mSearchString = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initActionbar();
        // Must run after initViews, because it calls setSelected on the tab views that initViews
        // looks up.
        intBar();
    }

    @Override
    protected void onSwipeBackLayoutEdgeTouch() {
        // Closes the soft keyboard as soon as a swipe-back gesture starts at the screen edge.
        KeyBoardUtils.hideSoftInput(mEditText);
    }

    @Override
    protected boolean immerseNavigationBar() {
        return false;
    }

    private void initViews() {
        mSearchWeibo = (TextView) findViewById(R.id.tab_search_weibo);
        mSearchUser = (TextView) findViewById(R.id.tab_search_user);

        mSearchWeibo.setOnClickListener(this);
        mSearchWeibo.setSelected(true);
        mSearchUser.setOnClickListener(this);
    }

    private void initActionbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(AppData.getColor(R.color.theme_color));
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mActionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent, so its sizing comes from the ActionBar.LayoutParams passed
        // next: content width, full bar height, aligned right and centered vertically.
        View holder = LayoutInflater.from(this).inflate(R.layout.activity_search_searchview,
                null);
        mActionBar.setCustomView(holder, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        mEditText = (EditText) holder.findViewById(R.id.edit_search);
        // The query box takes two thirds of the display width, e.g. 720 px on a 1080 px display.
        mEditText.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);

        // Opens the keyboard on the query box as the screen is built, so typing can start at once.
        KeyBoardUtils.showKeyBoard(mEditText);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text in a field so the tab clicks and the search action read
                // the current query.
                mSearchString = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH runs a search; any other action does nothing.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        changeContentFragment();
                        break;
                    default:
                        break;
                }
                // Every editor action is consumed, not only search.
                return true;
            }
        });
    }

    /**
     * Resets the screen to the status tab: status highlighted, user not, and the flag set to
     * match.
     */
    private void intBar() {
        mSearchWeibo.setSelected(true);
        mSearchUser.setSelected(false);
        isSearchWeibo = true;
    }

    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reuses a fragment already registered under the tag. Otherwise a new one is built with the
     * current query.
     */
    private Fragment getFragment(String tag) {
        Fragment fragment = findFragment(tag);

        // Only the two tag constants build a new fragment; any other tag returns null when nothing
        // is registered under it.
        if (fragment == null) {
            if (tag.equals(WEIBO_TAG)) {
                fragment = TopicFragment.newInstance(mSearchString);
            }
            if (tag.equals(USERS_TAG)) {
                fragment = UsersSearchFragment.newInstance(mSearchString);
            }
        }
        return fragment;
    }

    private void changeContentFragment() {

        // An empty query shows a fail toast for 2500 ms and leaves the current results in place.
        if (mSearchString.equals(""))
            FuuboToast.makeText(this, R.string.search_error_no_keyword, FuuboToast.ToastType.FAIL, 2500).show();
        else {
            String tag;
            // For example, after the user tab is tapped isSearchWeibo is false, so the tag is
            // USERS_TAG and a UsersSearchFragment replaces whatever is in the container.
            if (isSearchWeibo)
                tag = WEIBO_TAG;
            else
                tag = USERS_TAG;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (tag.equals(WEIBO_TAG)) {
                fragmentTransaction.replace(R.id.layout_container, getFragment(WEIBO_TAG));
            }
            if (tag.equals(USERS_TAG)) {
                fragmentTransaction.replace(R.id.layout_container, getFragment(USERS_TAG));
            }
            // Commit schedules the swap, and the previous fragment in layout_container is removed
            // by the replace.
            fragmentTransaction.commit();
            // Hides the keyboard once results are requested so the list is visible.
            KeyBoardUtils.hideSoftInput(mEditText);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab click logs its analytics event and highlights only its own tab. It sets
        // isSearchWeibo before calling changeContentFragment, because that method reads the flag
        // to choose the fragment.
        switch (v.getId()) {
            case R.id.tab_search_weibo:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_SEARCH_WEIBO);
                mSearchWeibo.setSelected(true);
                mSearchUser.setSelected(false);
                isSearchWeibo = true;
                // Switching tabs runs the search at once with the text already typed.
                changeContentFragment();
                break;
            case R.id.tab_search_user:
                UmengAnalytics.onEvent(UmengAnalytics.EVENTID_SEARCH_USER);
                mSearchUser.setSelected(true);
                mSearchWeibo.setSelected(false);
                isSearchWeibo = false;
                changeContentFragment();
                break;
        }
    }
}
