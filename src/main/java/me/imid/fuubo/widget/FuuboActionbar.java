/*
 * Custom action bar view that inflates its own layout, picks its theme from a stored preference
 * and turns touches on its content area into navigation. A tap on the left container or a downward
 * fling finishes the hosting Activity unless an OnExitListener consumes the exit, and a single tap
 * scrolls an attached ListView to the top. A count shared by showLoadingImage and hideLoadingImage
 * keeps the looping loading image visible while any caller still needs it; setProgressEnable must
 * run first to create that image.
 */
package me.imid.fuubo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.common.utils.listview.ListViewUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.utils.FlingGestureListener;

public class FuuboActionbar extends LinearLayout implements View.OnClickListener {

	/**
	 * Theme labels from resources. checkTheme maps the label at position i to Theme.values()[i],
	 * so this array's order has to match the Theme enum's declaration order.
	 */
	private static String[]  mThemes            = AppData.getResources().getStringArray(R.array.pref_entries_theme);

	private Context          mContext;

	private ImageView        mBackBtn;

	private TextView         mTitleText;
	private ImageView        mTitleImage;
	private View             mLeftContainer;

	private View             mContentView;

	private LinearLayout     mRightContainer;
	private TextView         mRightText;
	private ImageView        mLoadingImage;
	private AnimationDrawable mLoadingDrawable;
	/**
	 * Number of showLoadingImage calls not yet matched by hideLoadingImage; the image stays
	 * visible while it is above zero.
	 */
	private int              mLoadingThreadCount;

	/**
	 * Background drawables chosen by setTheme. The Dark case sets only mBackgroundRes, so the
	 * transparent resource keeps whatever the previous theme stored.
	 */
	private int              mTransparentBackgroundRes;
	private int              mBackgroundRes;

	private boolean          mTransparent = false;

	/**
	 * When false, a downward fling never finishes the Activity; clicking the left container still
	 * does.
	 */
	private boolean          mFlingToQuit = true;
	private OnExitListener   mOnExitListener;

	private Theme            mTheme;

	private ListView         mListView;

	/**
	 * Built during field initialization with the application context. The anonymous listener reads
	 * mOnExitListener, mFlingToQuit and mContext at gesture time, so later setter calls take
	 * effect without rebuilding it.
	 */
	private GestureDetector  mGestureDetector = new GestureDetector(AppData.getContext(), new FlingGestureListener() {

		@Override public void onFlingUp() {}

		@Override public void onFlingRight() {}

		@Override public void onFlingLeft() {}

		// Finishes only if no listener consumed the exit, fling-to-quit is on and the view sits in
		// an Activity; a listener that returns true blocks the finish even when the other two
		// conditions hold.
		@Override public void onFlingDown() {
			if ((mOnExitListener == null || !mOnExitListener.onExit()) &&
					mFlingToQuit && (mContext instanceof Activity)) {
				((Activity) mContext).finish();
			}
		}

		@Override public void onDown() {}

		@Override public boolean onSingleTapUp(MotionEvent e) {
			// Scrolls only when setListView has supplied a list; the tap is reported as unconsumed
			// either way.
			if (mListView != null) ListViewUtils.smoothScrollListViewToTop(mListView);
			return false;
		}
	});

	public void setFlingToQuit(boolean flingToQuit) {
		mFlingToQuit = flingToQuit;
	}

	public FuuboActionbar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// findViews must follow the inflate, and the touch listener below needs mContentView,
		// which findViews assigns.
		LayoutInflater.from(context).inflate(R.layout.fuubo_actionbar, this);
		findViews();
		checkTheme(context);

		// Forward touches to the gesture detector.
		mContentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

	}

	private void checkTheme(Context context) {
		// Falls back to the first label when no preference is stored. A stored label that matches
		// no entry leaves the current theme unchanged.
		String theme = PreferenceUtils.getPrefString(context.getString(R.string.pref_key_theme), mThemes[0]);
		for (int i = 0; i < mThemes.length; i++) {
			if (mThemes[i].equals(theme)) {
				setTheme(Theme.values()[i]);
			}
		}
	}

    public void onResume() {
        // Skipping the check for Dark means a bar already in Dark keeps it on resume even if the
        // preference now names another theme.
        if (mTheme != Theme.Dark) {	// we can also change the theme dynamically
            checkTheme(getContext());
        }
    }

    public void onPause() {
    }

	private void findViews() {
		mContentView    = findViewById(R.id.container);

		mBackBtn        = (ImageView) findViewById(R.id.btn_back);
        mTitleText      = (TextView) findViewById(R.id.text_secondary);
        mTitleImage     = (ImageView) findViewById(R.id.icon);

        mRightContainer = (LinearLayout) findViewById(R.id.right_container);
        mRightText      = (TextView) findViewById(R.id.text_right);

        mLeftContainer = findViewById(R.id.left_container);
        // Both the left container and the whole content view send clicks to onClick, which acts
        // only on the left container's id.
        mLeftContainer.setOnClickListener(this);
        mContentView.setOnClickListener(this);

		mTitleImage     .setVisibility(View.GONE);
	}

	public void setTheme(Theme theme) {
		// Does nothing when the theme is unchanged, so repeated checkTheme calls from onResume
		// cost little.
		if (theme != mTheme) {
			mTheme = theme;
			switch (theme) {
				case Orange_Xiaomi:
					mBackgroundRes = R.drawable.actionbar_bg_orange_xiaomi;
					mTransparentBackgroundRes = R.drawable.actionbar_bg_orange_xiaomi_transparent;
					break;
				case Green_Wandou:
					mBackgroundRes = R.drawable.actionbar_bg_green_wandoujia;
					mTransparentBackgroundRes = R.drawable.actionbar_bg_green_wandoujia_transparent;
					break;
				case Blue_Meizu:
					mBackgroundRes = R.drawable.actionbar_bg_blue_meizu;
					mTransparentBackgroundRes = R.drawable.actionbar_bg_blue_meizu_transparent;
					break;
				case Art_Grey:
					mBackgroundRes = R.drawable.actionbar_bg_grey;
					mTransparentBackgroundRes = R.drawable.actionbar_bg_grey_transparent;
					break;
				case Dark:
					mBackgroundRes = R.drawable.actionbar_dark_bg;
					break;
				case Black_Advanced:
					mBackgroundRes = R.drawable.actionbar_bg_black;
					mTransparentBackgroundRes = R.drawable.actionbar_bg_black_transparent;
					break;
                case YELLOW_DANSUI:
                    mBackgroundRes = R.drawable.actionbar_bg_yellow_dansui;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_yellow_dansui_transparent;
                    break;
                case PINK_NAOCAN:
                    mBackgroundRes = R.drawable.actionbar_bg_pink_naocan;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_pink_naocan_transparent;
                    break;
                case Instagram:
                    mBackgroundRes = R.drawable.actionbar_bg_blue_instagram;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_blue_instagram_transparent;
                    break;
                case SONY_PURPLE:
                    mBackgroundRes = R.drawable.actionbar_bg_purple_sony;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_purple_sony_transparent;
                    break;
                case Douban_Qing:
                    mBackgroundRes = R.drawable.actionbar_bg_green_douban;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_green_douban_transparent;
                    break;
				default:
					mBackgroundRes = R.drawable.actionbar_bg_blue_fuubo;
					mTransparentBackgroundRes = R.drawable.actionbar_bg_blue_fuubo_transparent;
					break;
			}
			// Re-applies the stored transparency flag after switching resources; setTransparent
			// only records that flag.
			setTransparent(mTransparent);
		}
	}

	/**
	 * Empty override: any call to set a background resource through this method has no effect on
	 * this bar.
	 */
	@Override public void setBackgroundResource(int resid) {
	}

	public void setTransparent(boolean isTransparent) {
		mTransparent = isTransparent;
	}

    public void setShowText(boolean mShowText) {
        if (mShowText) {
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

	public TextView getTitleText() {
		return mTitleText;
	}

	public TextView getRightTextView() {
		return mRightText;
	}

	public void setRightText(String rightText) {
		mRightText.setText(rightText);
		mRightText.setVisibility(View.VISIBLE);
	}

    public ImageView getTitleImage() {
        return mTitleImage;
    }

	public View getLeftContainer() {
		return mLeftContainer;
	}

	public LinearLayout getRightContainer() {
		return mRightContainer;
	}

	public void setShowBackBtn(boolean mShowBackBtn) {
        // The cast assumes the left container's parent is a RelativeLayout. With the back button
        // hidden, a left margin of 15 converted by convertDimenToPix takes the place of the
        // button's space.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLeftContainer
                .getLayoutParams();
        if (mShowBackBtn) {
            mBackBtn.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = 0;
        } else {
            mBackBtn.setVisibility(View.GONE);
            layoutParams.leftMargin = CommonUtils.convertDimenToPix(15.0f);
        }
	}

	/**
	 * Must be called before showLoadingImage, hideLoadingImage or isLoadingImageVisible, which
	 * dereference the fields set here. Each call appends another ImageView to the right container.
	 */
	public void setProgressEnable() {
		mLoadingDrawable = (AnimationDrawable) AppData.getResources().getDrawable(R.drawable.list_loading_with_shadow);
		mLoadingDrawable.setOneShot(false);
		// The animation loops but is held stopped until showLoadingImage starts it.
		mLoadingDrawable.stop();

		mLoadingImage = new ImageView(AppData.getContext());
		mLoadingImage.setImageDrawable(mLoadingDrawable);

		LayoutParams lp = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		lp.rightMargin = CommonUtils.convertDimenToPix(15.f);
		mRightContainer.addView(mLoadingImage, lp);
	}

	public void showLoadingImage() {
		// Post-increment: the check sees the old count, so only the call that raises it from zero
		// or below shows the image and starts the animation. Example: show then show gives counts
		// 1 and 2, with a single start; one hide then gives 1 and the image stays.
		if (mLoadingThreadCount ++ <= 0) {
			mLoadingImage.setVisibility(View.VISIBLE);
			mLoadingDrawable.start();
		}
	}

	public void hideLoadingImage() {
		// Pre-decrement: the image hides when the count reaches zero. Continuing the example, the
		// second hide gives 0 and stops the animation. An extra hide would give -1, which is reset
		// to 0 so the next show still works.
		if (-- mLoadingThreadCount <= 0) {
			mLoadingImage.setVisibility(View.GONE);
			mLoadingDrawable.stop();
			mLoadingThreadCount = 0;
		}
	}

	public boolean isLoadingImageVisible() {
		// isShown also requires every ancestor to be visible and the view to be attached to a
		// window, so it can be false while the image's own visibility is VISIBLE.
		return mLoadingImage.isShown();
	}

	@Override public void onClick(View view) {

		switch (view.getId()) {
			case R.id.left_container:
				// The default action of clicking the left container is to
				// close the activity.
				if (mOnExitListener == null || !mOnExitListener.onExit()) {
					if (mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
				}
				break;
			default:
				break;
		}
	}

	public void setOnExitListener(OnExitListener onExitListener) {
		mOnExitListener = onExitListener;
	}

	/**
	 * Used by both the left-container click and the downward fling: returning true consumes the
	 * exit, so the Activity is not finished.
	 */
	public interface OnExitListener {
		boolean onExit();
	}
	
	/**
	 * checkTheme uses declaration order as the index into the theme label array, so reordering or
	 * inserting values changes which stored preference selects which theme.
	 */
	public enum Theme {
		Blue_Fuubo,         // Blue in Fuubo theme
		Orange_Xiaomi,      // Orange in Xiaomi theme
		Blue_Meizu,         // Blue in Meizu theme
		Green_Wandou,       // Green in Wandoujia theme
		Art_Grey,           // Grey for art
		Black_Advanced,     // Black
		Douban_Qing,        // Green in Douban theme
        SONY_PURPLE,        // Purple in Sony theme
        Instagram,          // Blue in Instagram theme
        PINK_NAOCAN,        // Pink theme
        YELLOW_DANSUI,      // Yellow theme
		Dark                // Simple dark style
	}
}
