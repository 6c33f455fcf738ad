/*
 * A custom action bar that inflates its own layout and offers a title, right-side text and an
 * optional animated loading indicator. Its colour theme comes from a stored preference, matched
 * against a string array whose order parallels the Theme enum. The theme is re-read on resume
 * unless it is Dark. A tap on the bar scrolls an attached list to the top. A downward fling or a
 * click on the left area finishes the hosting activity unless an exit listener intercepts it.
 */
package me.imid.fuubo.views;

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
     * Loaded once per process. Entry i must line up with Theme.values()[i], because checkTheme
     * maps strings to themes by position.
     */
    private static String[] mThemes = AppData.getResources().getStringArray(R.array.pref_entries_theme);

    public enum Theme {
        Blue_Fuubo, Orange_Xiaomi, Blue_Meizu, Green_Wandou, Art_Grey, Black_Advanced, Douban_Qing, SONY_PURPLE, Instagram, PINK_NAOCAN, YELLOW_DANSUI, Dark
    }

    private ImageView mBackBtn;
    private TextView mTitleText;
    private TextView mRightText;
    private ImageView mTitleImage;
    private LinearLayout mRightContainer;

    private Context mContext;
    private ImageView mLoadingImage;

    private View mContentView;
    private View mLeftContainer;
    private OnExitListener mOnExitListener;
    private AnimationDrawable mLoadingDrawable;
    /**
     * Counts showLoadingImage calls not yet matched by hideLoadingImage; it is reset to 0 whenever
     * it would drop below zero.
     */
    private int mLoadingThreadCount;
    private Theme mTheme;
    private int mBackgroundRes;
    private int mTransparentBackgroundRes;
    private boolean mTransparent = false;
    private ListView mListView;
    /**
     * When false, a downward fling no longer finishes the activity, but a click on the left area
     * still does.
     */
    private boolean mFlingToQuit = true;
    /**
     * Its callbacks read the bar's fields at event time, so setListView and setOnExitListener can
     * be called after construction.
     */
    private GestureDetector mGestureDetector = new GestureDetector(AppData.getContext(), new FlingGestureListener() {
        @Override
        public void onFlingUp() {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Scrolling happens only after setListView has supplied a list. Returning false leaves
            // the tap unconsumed, so the container's own click handling still runs.
            if (mListView != null) {
                ListViewUtils.smoothScrollListViewToTop(mListView);
            }
            return false;
        }

        @Override
        public void onFlingRight() {

        }

        @Override
        public void onFlingLeft() {

        }

        @Override
        public void onFlingDown() {
            // The listener gets the first say: with no listener, or one that returns false, the
            // activity is finished, as long as fling-to-quit is on and the context is an Activity.
            if (mOnExitListener == null || mOnExitListener.onExit() == false) {
                if (mFlingToQuit && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        }

        @Override
        public void onDown() {

        }
    });

    public void setFlingToQuit(boolean value) {
        mFlingToQuit = value;
    }

    public FuuboActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.fuubo_actionbar, this);

        // This must come before the touch listener is attached, because mContentView stays null
        // until findViews sets it.
        findViews();

        checkTheme(context);

        // Every touch on the container goes to the gesture detector first, and the detector's
        // result decides whether normal click handling follows.
        mContentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    private void checkTheme(Context context) {
        // Falls back to the first entry when no preference is stored. If the stored value matches
        // no entry, the theme is left unchanged; if several entries match, the last match wins.
        // For example, a value equal to mThemes[4] applies Theme.values()[4], Art_Grey.
        String theme = PreferenceUtils.getPrefString(context.getString(R.string.pref_key_theme), mThemes[0]);
        for (int i = 0; i < mThemes.length; i++) {
            if (mThemes[i].equals(theme)) {
                setTheme(Theme.values()[i]);
            }
        }
    }

    public void onResume() {
        // Skipping Dark keeps a bar set to Dark in code from being replaced by the stored
        // preference when the screen resumes.
        if (mTheme != Theme.Dark) {
            checkTheme(getContext());
        }
    }

    public void onPause() {

    }

    private void findViews() {
        mContentView = findViewById(R.id.container);
        mBackBtn = (ImageView) findViewById(R.id.btn_back);
        mTitleText = (TextView) findViewById(R.id.text_secondary);
        mTitleImage = (ImageView) findViewById(R.id.icon);
        mRightContainer = (LinearLayout) findViewById(R.id.right_container);
        mRightText = (TextView) findViewById(R.id.text_right);
        mLeftContainer = findViewById(R.id.left_container);
        // Both the left area and the whole container send clicks to onClick, which acts only on
        // the left area.
        mLeftContainer.setOnClickListener(this);
        mContentView.setOnClickListener(this);
        // The title image starts hidden; callers reach it through getTitleImage to show it.
        mTitleImage.setVisibility(View.GONE);
    }

    public void setTheme(Theme theme) {
        // Applying the current theme again does nothing, so repeated checkTheme calls from
        // onResume change nothing unless the preference changed.
        if (theme != mTheme) {
            mTheme = theme;
            switch (theme) {
                // Dark sets only the normal background, and the transparent resource keeps
                // whatever value the previous theme left.
                case Dark:
                    mBackgroundRes = R.drawable.actionbar_dark_bg;
                    break;
                case Orange_Xiaomi:
                    mBackgroundRes = R.drawable.actionbar_bg_orange_xiaomi;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_orange_xiaomi_transparent;
                    break;
                case Blue_Meizu:
                    mBackgroundRes = R.drawable.actionbar_bg_blue_meizu;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_blue_meizu_transparent;
                    break;
                case Green_Wandou:
                    mBackgroundRes = R.drawable.actionbar_bg_green_wandoujia;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_green_wandoujia_transparent;
                    break;
                case Black_Advanced:
                    mBackgroundRes = R.drawable.actionbar_bg_black;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_black_transparent;
                    break;
                case Art_Grey:
                    mBackgroundRes = R.drawable.actionbar_bg_grey;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_grey_transparent;
                    break;
                case Douban_Qing:
                    mBackgroundRes = R.drawable.actionbar_bg_green_douban;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_green_douban_transparent;
                    break;
                case SONY_PURPLE:
                    mBackgroundRes = R.drawable.actionbar_bg_purple_sony;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_purple_sony_transparent;
                    break;
                case Instagram:
                    mBackgroundRes = R.drawable.actionbar_bg_blue_instagram;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_blue_instagram_transparent;
                    break;
                case PINK_NAOCAN:
                    mBackgroundRes = R.drawable.actionbar_bg_pink_naocan;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_pink_naocan_transparent;
                    break;
                case YELLOW_DANSUI:
                    mBackgroundRes = R.drawable.actionbar_bg_yellow_dansui;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_yellow_dansui_transparent;
                    break;
                default:
                    mBackgroundRes = R.drawable.actionbar_bg_blue_fuubo;
                    mTransparentBackgroundRes = R.drawable.actionbar_bg_blue_fuubo_transparent;
                    break;
            }
            setTransparent(mTransparent);
        }
    }

    /**
     * Left empty, so calls through this method leave the bar's background unchanged.
     */
    @Override
    public void setBackgroundResource(int resid) {
    }

    public void setTransparent(boolean transparent) {
        mTransparent = transparent;
    }

    public void setShowText(boolean value) {
        if (value) {
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public TextView getTitleText() {
        return mTitleText;
    }

    public TextView getRightTextView() {
        return mRightText;
    }

    public void setRightText(String string) {
        mRightText.setText(string);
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

    public void setShowBackBtn(boolean value) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLeftContainer.getLayoutParams();
        if (value) {
            mBackBtn.setVisibility(View.VISIBLE);
            layoutParams.leftMargin = 0;
        } else {
            mBackBtn.setVisibility(View.GONE);
            // Without the back button, the left area gets a left margin of 15 converted to pixels
            // by CommonUtils, instead of 0.
            layoutParams.leftMargin = CommonUtils.convertDimenToPix(15.0F);
        }
    }

    /**
     * This must run before showLoadingImage, hideLoadingImage or isLoadingImageVisible, which use
     * the image and drawable it creates. Each further call adds another image to the right
     * container.
     */
    public void setProgressEnable() {
        mLoadingDrawable = (AnimationDrawable) AppData.getResources().getDrawable(R.drawable.list_loading_with_shadow);
        mLoadingDrawable.setOneShot(false);
        mLoadingDrawable.stop();
        mLoadingImage = new ImageView(AppData.getContext());
        mLoadingImage.setImageDrawable(mLoadingDrawable);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = CommonUtils.convertDimenToPix(15.0F);
        mRightContainer.addView(mLoadingImage, layoutParams);

    }

    public void showLoadingImage() {
        // With post-increment, only the call that lifts the count from zero starts the animation.
        // For example, two loads move the count 0→1, which shows the indicator, and then 1→2,
        // which does nothing.
        if (mLoadingThreadCount++ <= 0) {
            mLoadingImage.setVisibility(View.VISIBLE);
            mLoadingDrawable.start();
        }
    }

    public void hideLoadingImage() {
        // With pre-decrement, the indicator hides only when the last outstanding load ends: 2→1
        // keeps it, and 1→0 hides it. An extra call reaches -1 and is reset to 0.
        if (--mLoadingThreadCount <= 0) {
            mLoadingImage.setVisibility(View.GONE);
            mLoadingDrawable.stop();
            mLoadingThreadCount = 0;
        }
    }

    public boolean isLoadingImageVisible() {
        // isShown also requires every ancestor to be visible, so this can return false even after
        // showLoadingImage.
        return mLoadingImage.isShown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_container:
                // The same interception rule as the downward fling applies, but the fling-to-quit
                // flag is not checked here.
                if (mOnExitListener == null || mOnExitListener.onExit() == false) {
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface OnExitListener {
        /**
         * return true to intercept the back press, and false not to.
         */
        public boolean onExit();
    }

    /**
     * Only one listener is held, and a later call replaces it; passing null restores plain
     * finishing.
     */
    public void setOnExitListener(OnExitListener onExitListener) {
        mOnExitListener = onExitListener;
    }
}
