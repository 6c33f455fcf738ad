/*
 * Shows one weibo status, passed in as a JSON string. startViewWeibo puts the JSON into the
 * intent. onCreate reads it, hosts a WeiboDetailParallaxFragment built from the same JSON, and
 * parses a Status that the toolbar, menus and action panel all read from. The float action panel
 * starts a repost or a comment. The toolbar title and subtitle open the author's profile, and the
 * more view opens a MenuController menu. onPostCreate points mMoreView at a toolbar child and
 * links swipe-back touch interception to the panel's state.
 */
package me.imid.fuubo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.ui.base.BaseFuuboSwipeRefreshActivity;
import me.imid.fuubo.ui.controller.MenuController;
import me.imid.fuubo.ui.fragment.weibodetail.WeiboDetailParallaxFragment;
import me.imid.fuubo.widget.FloatActionPanel;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SingleWeiboDetailActivity extends BaseFuuboSwipeRefreshActivity {

    public static final String EXTRA_STATUS_JSON = "extra_status_json";

    @Bind(R.id.tool_bar) Toolbar mToolbar;
    @Bind(R.id.tool_title) TextView mToolTitle;
    @Bind(R.id.tool_more) View mMoreView;
    @Bind(R.id.tool_subtitle) TextView mToolSubtitle;
    @Bind(R.id.float_action_panel) FloatActionPanel mFapView;

    private String mStatusJson;
    private Status mStatus;

    /**
     * Reads mStatus at click time, so it needs a parsed status or one given through setStatus.
     */
    @OnClick(R.id.tool_title)
    void viewUserInfo() {
        UserInfoActivity.startViewUserInfo(this, mStatus.getUser().getId());
    }

    @OnClick(R.id.tool_subtitle)
    void viewUserinfo() {
        UserInfoActivity.startViewUserInfo(this, mStatus.getUser().getId());
    }

    /**
     * Starts the activity from the app context held by AppData; status is the raw JSON string, not
     * a parsed Status.
     */
    public static void startViewWeibo(String status) {
        Intent intent = new Intent(AppData.getContext(), SingleWeiboDetailActivity.class);
        intent.putExtra(EXTRA_STATUS_JSON, status);
        AppData.startActivity(intent);
    }

    /**
     * Lets the hosted content fade the subtitle in step with its own alpha.
     */
    public void onContentAlpha(float a) {
        mToolSubtitle.setAlpha(a);
    }

    /**
     * Both overloads build the same menu and anchor it to mMoreView; the argument is not used.
     */
    public void showMoreMenu(View v) {
        new MenuController(this)
                .setMenu(this, 0,null, null)
                .setDatas(mStatus, MenuController.CallPage.SingleWeiboDetailActivity)
                .show(mMoreView);
    }

    public void showMoreMenu(MenuItem item) {
        new MenuController(this)
                .setMenu(this, 0,null, null)
                .setDatas(mStatus, MenuController.CallPage.SingleWeiboDetailActivity)
                .show(mMoreView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibodetail);
        ButterKnife.bind(this);
        // The listener reads mStatus when a button is pressed, so registering it before the status
        // is parsed is fine.
        mFapView.setFloatActionPanelListener(new FloatActionPanel.FloatActionPanelListener() {
            @Override
            public void onBtn1Select() {
                WeiboEditorActivity.startRepost(mStatus);
            }

            @Override
            public void onBtn2Select() {
                WeiboEditorActivity.startComment(mStatus);
            }
        });

        parseIntent();
        // With no JSON extra, the activity closes without adding the fragment or setting up the
        // toolbar.
        if (mStatusJson == null) {
            finish();
        } else {
            // The fragment parses the same JSON string on its own.
            Fragment fragment = WeiboDetailParallaxFragment.newInstance(mStatusJson, WeiboDetailParallaxFragment.DataSource.None);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.layout_single, fragment);
            transaction.commit();
            mStatus = Status.fromJson(mStatusJson);
            setupActionBar();
            hideLoadingImage();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Replaces the bound tool_more view with the toolbar's child at index 2, so later menus
        // are anchored to that child.
        mMoreView = mToolbar.getChildAt(2);
        getSwipeBackLayout().setOnInterceptTouchEventListener(new SwipeBackLayout.OnInterceptTouchEventListener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Interception depends on the panel state: it returns false while the panel is
                // expanded and true when it is collapsed.
                return !mFapView.isExpand();
            }
        });
    }

    @Override
    protected FloatActionPanel getFapView() {
        return mFapView;
    }

    @Override
    protected void setStatusViewBackground(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.weibodetail_header_background));
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mStatusJson = intent.getStringExtra(EXTRA_STATUS_JSON);
    }

    private void setupActionBar() {
        mToolbar.setBackgroundColor(getResources().getColor(R.color.weibodetail_header_background));
        setSupportActionBar(mToolbar);
        // Title and subtitle are filled only when a status was parsed.
        if (mStatus != null) {
            mToolTitle.setText(mStatus.getUser().getName());
            mToolSubtitle.setText(mStatus.getFormattedSource());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(view);
            }
        });

        // A long press opens the same menu as a click and returns true to consume the event.
        mMoreView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showMoreMenu(view);
                return true;
            }
        });
    }

    /**
     * Replaces the status used by later menus, panel actions and profile clicks; the toolbar text
     * is not updated.
     */
    public void setStatus(Status status) {
        mStatus = status;
    }

    public void showLoadingImage() {
    }

    public void hideLoadingImage() {

    }
}
