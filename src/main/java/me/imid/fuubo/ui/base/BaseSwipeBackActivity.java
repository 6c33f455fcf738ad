/*
 * Base activity with swipe-to-go-back that also applies app-wide window styling. It hides the
 * SmartBar on each layout pass and on resume, themes the action bar, and reports resume and pause
 * to Umeng analytics. On KitKat and later it makes the system bars translucent. It then draws a
 * theme-colored strip of status bar height into the content frame and pushes the activity's own
 * content down by the status bar and action bar heights. getResources returns a lazily created
 * FuuboResources wrapper, so resource lookups go through it.
 */
package me.imid.fuubo.ui.base;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.SmartBarUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.app.FuuboResources;
import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseSwipeBackActivity extends SwipeBackActivity {

	private FuuboResources mFuuboResources;

	private boolean mHasActionBarHeight = true;

	private boolean mIsNoImageMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fires on every global layout, so the SmartBar is hidden again whenever the view tree
		// changes.
		findViewById(android.R.id.content).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						hideSmartBar();
					}
				});

		// Read by setContentPadding to decide whether the action bar height is added to the top
		// padding.
		if (getSupportActionBar() == null) {
			mHasActionBarHeight = false;
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppData.getColor(R.color.theme_color)));
		}

		// Captured once at creation; a later display-mode change is not seen until the activity is
		// recreated.
		mIsNoImageMode = AppData.getDisplayMode().equals(AppData.DisplayMode.None);

		SwipeBackLayout layout = getSwipeBackLayout();
		layout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {

			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
				BaseSwipeBackActivity.this.onEdgeTouch();
			}

			@Override
			public void onScrollOverThreshold() {

			}
		});

		layout.setSensitivity(this, 0.12F);
		layout.setScrollThresHold(0.5F);

		setAppropriateSwipeDragSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		setAppropriateSwipeDragSize();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass has set its content view, which setContentPadding needs because
		// it pads the first child of the content frame.
		if (shouldUseTransparentSystemBar()) {
			setSystemBarTransparent();
		}
	}

	@Override
	public Resources getResources() {
		if (null == mFuuboResources) {
			mFuuboResources = new FuuboResources(this, super.getResources());
		}
		return mFuuboResources;
	}

	public boolean isNoImageMode() {
		return mIsNoImageMode;
	}

	protected void hideSmartBar() {
		SmartBarUtils.hide(getWindow().getDecorView());
	}

	protected boolean shouldUseTransparentSystemBar() {
		// Windows using adjustResize skip translucency, as do API levels below 19.
		boolean hasResizeKeyboard = (getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0;
		return !(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || hasResizeKeyboard);
	}

	protected boolean shouldHackStatusBarTransparent() {
		return true;
	}

	@TargetApi(19)
	protected void setSystemBarTransparent() {
		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		final int statusBitsToEnable = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		winParams.flags |= statusBitsToEnable;

		final int navigationBitsToEnable = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		// Meizu devices never get a translucent navigation bar, even if a subclass's
		// immerseNavigationBar returns true.
		if (immerseNavigationBar() && !SmartBarUtils.isMeizu()) {
			winParams.flags |= navigationBitsToEnable;
		}

		window.setAttributes(winParams);

		if (shouldHackStatusBarTransparent()) {
			hackStatusBarTransparent();
			setContentPadding();
		}
	}

	protected void setContentPadding() {
		int paddingTop = 0;
		if (mHasActionBarHeight) {
			paddingTop = CommonUtils.getActionBarHeight(this);
		}

		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		View actContent = root.getChildAt(0);
		// With a 56 px action bar and a 24 px status bar, content starts 80 px down; left, right
		// and bottom padding are set to 0.
		actContent.setPadding(0, paddingTop + CommonUtils.getStatusBarHeight(this), 0, 0);
	}

	protected void hackStatusBarTransparent() {
		Window w = getWindow();
		View decorView = w.getDecorView();
		ViewGroup content = (ViewGroup) decorView.findViewById(android.R.id.content);
		View statusBarDrawBack = new View(this);
		setStatusViewBackground(statusBarDrawBack);
		int statusHeight = CommonUtils.getStatusBarHeight(this);
		// Added after the activity's content view, so it is drawn on top of that view's upper
		// edge.
		content.addView(statusBarDrawBack, ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
	}

	protected void setStatusViewBackground(View v) {
		v.setBackgroundColor(getResources().getColor(R.color.theme_color));
	}

	protected void onEdgeTouch() {

	}

	protected void setAppropriateSwipeDragSize() {
		// The edge is 66% of the current screen width, e.g. 720 px gives 475 after truncation. It
		// is recomputed on configuration change because rotation changes the width.
		getSwipeBackLayout().setEdgeSize((int) (getResources().getDisplayMetrics().widthPixels * 0.66f));
	}

	protected boolean replaceResources() {
		return false;
	}

	protected boolean immerseNavigationBar() {
		return !SmartBarUtils.isMeizu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
