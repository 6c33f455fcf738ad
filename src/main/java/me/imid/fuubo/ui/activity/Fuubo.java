package me.imid.fuubo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.base.BaseTimeLineFragment;
import me.imid.fuubo.ui.fragment.CommentFragment;
import me.imid.fuubo.ui.fragment.DrawerFragment;
import me.imid.fuubo.ui.fragment.MentionFragment;
import me.imid.fuubo.ui.fragment.TimeLineFragment;

/**
 * Main screen: the drawer (groups, accounts, shortcuts) beside one of the content lists
 * TimeLineFragment, MentionFragment and CommentFragment, each tagged with its class name. The
 * intent's extras become the arguments of the content fragment it opens.
 */
public class Fuubo extends BaseFuuboActivity {

    private DrawerLayout mDrawerLayout;
    private DrawerFragment mDrawerFragment;
    private BaseTimeLineFragment mCurFragment;
    private String mContentFragmentTag;
    private Runnable mOnDrawerClosed;
    private FuuboToolBarHelper mFuuboToolBarHelper = new FuuboToolBarHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuubo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(AppData.getColor(R.color.theme_color));
        setSupportActionBar(toolbar);
        // The theme's window background is the day one; the lists sit on the current theme's.
        findViewById(R.id.container).setBackgroundColor(AppData.getColor(R.color.window_background_color));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackgroundColor(AppData.getColor(R.color.theme_color));
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.fuubo_drawer_open, R.string.fuubo_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawerFragment.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Runnable onClosed = mOnDrawerClosed;
                mOnDrawerClosed = null;
                if (onClosed != null) {
                    onClosed.run();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // The drawer lists the groups of whichever content list is shown. It gets a copy,
                // since the list's loader refills the original without notifying the drawer.
                if (newState != DrawerLayout.STATE_IDLE) {
                    mDrawerFragment.getDrawerGroupAdapter().setData(new ArrayList(getCurFragment().getGroupDatas()));
                    mDrawerFragment.onDrawerDraggingOrSettling();
                }
            }
        };
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                // A content list has picked its group (the intent's too) once it is resumed.
                if (f instanceof BaseTimeLineFragment) {
                    mFuuboToolBarHelper.setTitle(f.getTag());
                }
            }
        }, false);

        mDrawerFragment = new DrawerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, mDrawerFragment).commit();

        Intent intent = getIntent();
        String tag = intent.getStringExtra("extra_content_tag");
        if (savedInstanceState != null) {
            // The content lists come back with the activity; keep showing the one that was shown.
            for (String restoredTag : new String[] {TimeLineFragment.class.getName(),
                    MentionFragment.class.getName(), CommentFragment.class.getName()}) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(restoredTag);
                if (restored != null && !restored.isHidden()) {
                    tag = restoredTag;
                }
            }
        }
        changeContentFragment(tag == null ? TimeLineFragment.class.getName() : tag);
        mCurFragment.setShouldAutoRefreshOnCreate(intent.getBooleanExtra("extra_should_auto_refresh_timeline", true));
        if (intent.getBooleanExtra("extra_open_drawer", false)) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_fuubo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String tag;
        switch (item.getItemId()) {
            case R.id.menu_new_weibo:
                WeiboEditorActivity.startNewWeibo();
                return true;
            case R.id.menu_timeline:
                tag = TimeLineFragment.class.getName();
                break;
            case R.id.menu_mention:
                tag = MentionFragment.class.getName();
                break;
            case R.id.menu_comment:
                tag = CommentFragment.class.getName();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Picking the list already shown refreshes it.
        if (tag.equals(mContentFragmentTag)) {
            mCurFragment.refreshList();
        } else {
            changeContentFragment(tag);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            showContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean canSetupSwipeBack() {
        // A swipe from the edge opens the drawer instead of closing the main screen.
        return false;
    }

    @Override
    public boolean shouldUseTransparentSystemBar() {
        return super.shouldUseTransparentSystemBar();
    }

    @Override
    protected boolean useStatusBarPlaceHolder() {
        // The drawer layout paints the status bar itself, and the drawer reaches under it.
        return false;
    }

    /**
     * Shows the content list of this class name, creating it on first use; the others are kept
     * hidden with their state.
     */
    public void changeContentFragment(String tag) {
        if (tag.equals(mContentFragmentTag)) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (mCurFragment != null) {
            transaction.hide(mCurFragment);
        }
        BaseTimeLineFragment fragment = (BaseTimeLineFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            // The intent is null once a content fragment has handled it.
            Intent intent = getIntent();
            fragment = (BaseTimeLineFragment) Fragment.instantiate(this, tag, intent == null ? null : intent.getExtras());
            transaction.add(R.id.container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        mCurFragment = fragment;
        mContentFragmentTag = tag;
        mFuuboToolBarHelper.setTitle(tag);
    }

    public BaseTimeLineFragment getCurFragment() {
        return mCurFragment;
    }

    public String getContentFragmentTag() {
        return mContentFragmentTag;
    }

    public FuuboToolBarHelper getFuuboToolBarHelper() {
        return mFuuboToolBarHelper;
    }

    public void showContent() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Runs onClosed once the drawer has closed, or at once when it is not open.
     */
    public void closeDrawer(Runnable onClosed) {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mOnDrawerClosed = onClosed;
            showContent();
        } else {
            onClosed.run();
        }
    }

    public class FuuboToolBarHelper {

        /**
         * The title is the selected group of the content list with this tag.
         */
        public void setTitle(String tag) {
            if (tag.equals(mContentFragmentTag)) {
                Fuubo.this.setTitle(mCurFragment.getGroupName());
            }
        }
    }
}
