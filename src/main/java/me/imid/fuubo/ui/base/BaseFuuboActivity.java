/*
 * Shared activity base that sets up swipe-back, window chrome and analytics for the app's screens.
 * onCreate hides the SmartBar on each layout pass, colors the action bar, reads the no-image
 * display mode and tunes the swipe-back edge. On KitKat and later, onPostCreate then makes the
 * system bars transparent and pads the content below a placeholder view as tall as the status bar.
 * Swipe events are forwarded to two empty hooks that subclasses override. getFapView lets a
 * subclass supply a floating panel that closes when the user touches outside it.
 */
package me.imid.fuubo.ui.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.SmartBarUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.app.FuuboResources;
import me.imid.fuubo.ui.utils.tintsystembar.TintSystemBarCompat;
import me.imid.fuubo.widget.FloatActionPanel;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseFuuboActivity extends SwipeBackActivity {

    private FuuboResources mFuuboResources;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private boolean mHasActionBarHeight = true;
    private boolean mIsNoImageMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View vContent = findViewById(android.R.id.content);
        if (vContent != null) {
            // Runs on every layout pass, so the SmartBar is hidden again whenever the layout
            // changes.
            vContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    hideSmartBar();
                }
            });
        }
        // Without an action bar, setContentPadding leaves out the toolbar height.
        if (getSupportActionBar() == null) {
            mHasActionBarHeight = false;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppData.getColor(R.color.theme_color)));
        }
        // Read only at creation, so this activity keeps the mode it started with.
        mIsNoImageMode = AppData.getDisplayMode().equals(AppData.DisplayMode.None);
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        if (swipeBackLayout != null) {
            swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

                @Override
                public void onScrollStateChange(int state, float scrollPercent) {
                    onSwipeBackLayoutScrollStateChanged(state, scrollPercent);
                }

                @Override
                public void onEdgeTouch(int edgeFlag) {
                    onSwipeBackLayoutEdgeTouch();
                }

                @Override
                public void onScrollOverThreshold() {
                }
            });
            // Edge sensitivity is 0.12 and the scroll threshold is 0.5;
            // setAppropriateSwipeDragSize then widens the drag edge.
            swipeBackLayout.setSensitivity(this, 0.12f);
            swipeBackLayout.setScrollThresHold(0.5f);
            setAppropriateSwipeDragSize();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired: onResume is reported here and onPause in onPause.
        MobclickAgent.onResume(this);
        hideSmartBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The edge size depends on screen width, so it is recomputed after a configuration change.
        setAppropriateSwipeDragSize();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done in onPostCreate so that the content view set in the subclass's onCreate already
        // exists for the placeholder and padding.
        if (shouldUseTransparentSystemBar()) {
            setSystemBarTransparent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requested on every start, which keeps each screen in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public Resources getResources() {
        // The framework resources are wrapped once, and the same wrapper is returned from then on.
        if (mFuuboResources == null) {
            mFuuboResources = new FuuboResources(this, super.getResources());
        }
        return mFuuboResources;
    }

    public boolean isNoImageMode() {
        return mIsNoImageMode;
    }

    private void hideSmartBar() {
        SmartBarUtils.hide(getWindow().getDecorView());
    }

    protected boolean shouldUseTransparentSystemBar() {
        // A bit test on softInputMode: windows that resize for the keyboard keep opaque system
        // bars.
        boolean hasResizeKeyboard = (getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0;
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && !hasResizeKeyboard;
    }

    protected boolean useStatusBarPlaceHolder() {
        return true;
    }

    private void setSystemBarTransparent() {
        TintSystemBarCompat.setSystemBarTransparent(this, true, immerseNavigationBar());
        // Subclasses that return false from useStatusBarPlaceHolder lay out under the status bar
        // with no spacer and no padding.
        if (useStatusBarPlaceHolder()) {
            addStatusBarPlaceHolder();
            setContentPadding();
        }
    }

    protected void setContentPadding() {
        // Top padding is the status bar height plus the action bar height when there is an action
        // bar; 63 px and 147 px give 210 px. The padding is set on the first child of the content
        // frame.
        int toolbarHeight = 0;
        if (mHasActionBarHeight) {
            toolbarHeight = CommonUtils.getActionBarHeight(this);
        }
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setPadding(0,
                CommonUtils.getStatusBarHeight(this) + toolbarHeight, 0, 0);
    }

    protected void addStatusBarPlaceHolder() {
        Window window = getWindow();
        ViewGroup contentFrame = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        View hackView = new View(this);
        setStatusViewBackground(hackView);
        // Added after the content, so the spacer is drawn over the top of the content, under the
        // transparent status bar.
        contentFrame.addView(hackView, FrameLayout.LayoutParams.MATCH_PARENT, CommonUtils.getStatusBarHeight(this));
    }

    protected void setStatusViewBackground(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.theme_color));
    }

    protected void onSwipeBackLayoutEdgeTouch() {
    }

    protected void onSwipeBackLayoutScrollStateChanged(int state, float scrollPercent) {
    }

    private void setAppropriateSwipeDragSize() {
        // The swipe-back edge spans 66% of the screen width; a 1080 px wide screen gives 712 px
        // after truncation.
        getSwipeBackLayout().setEdgeSize((int) (getResources().getDisplayMetrics().widthPixels * 0.66f));
    }

    protected boolean immerseNavigationBar() {
        // The navigation bar is made transparent only on non-Meizu devices, and only when AppData
        // allows it.
        return !SmartBarUtils.isMeizu() && AppData.canImmerseNavigationBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        // The home button finishes the activity and consumes the event; any other item gets the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            consume = true;
        } else {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    /**
     * Null by default, which turns off the outside-touch handling in dispatchTouchEvent.
     */
    protected FloatActionPanel getFapView() {
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // While the floating panel is expanded, a press inside its on-screen bounds is delivered
        // normally. A press anywhere else only closes the panel and is consumed, so nothing
        // beneath it reacts.
        if (getFapView() != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getFapView().isExpand()) {
                int[] location = new int[2];
                getFapView().getLocationOnScreen(location);
                if (location[0] <= ev.getRawX() && ev.getRawX() <= location[0] + getFapView().getWidth()
                        && location[1] <= ev.getRawY() && ev.getRawY() <= location[1] + getFapView().getHeight()) {
                    return super.dispatchTouchEvent(ev);
                }
                getFapView().close();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getToolBarHeight() {
        // The Material default action bar height in pixels, whether or not this activity has an
        // action bar.
        return getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }
}
