/*
 * Shows a swipeable full-screen viewer for a status's pictures, one ViewImageFragment page per
 * StatusPicUrls, started through startViewImage with the picture list and starting index as intent
 * extras. onCreate finds the views, reads the extras, then builds the adapter and registers two
 * pager listeners. The page-change listener tracks the fragment on screen: it hands the shared
 * SeekBar progress view to that fragment, detaches the previous one, copies its rotation and
 * refreshes the title counter. The intercept listener reads the current image's edge state to pick
 * an InterceptType. Button clicks and menu items act on the tracked fragment.
 */
package me.imid.fuubo.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import me.imid.common.data.AppData;
import me.imid.common.utils.NetworkUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.type.StatusPicUrls;
import me.imid.fuubo.ui.adapter.ViewImageFragmentAdapter;
import me.imid.fuubo.ui.base.BaseViewImageActivity;
import me.imid.fuubo.ui.fragment.ViewImageFragment;
import me.imid.fuubo.view.imageviewer.ImageViewTouch;
import me.imid.fuubo.view.imageviewer.LargeImageViewTouch;
import me.imid.fuubo.view.viewpager.ImageViewPager;
import me.imid.fuubo.view.viewpager.ViewPager;

public class ViewImageFragmentActivity extends BaseViewImageActivity
        implements View.OnClickListener, ImageViewTouch.OnImageViewTouchSingleTapListener {

    /**
     * Intent extra key for the ArrayList of StatusPicUrls that parseIntent reads back into mPics.
     */
    private static final String EXTRA_PIC_URLS = "extra_pic_urls";

    /**
     * Intent extra key for the index of the picture shown first; parseIntent defaults it to 0.
     */
    private static final String EXTRA_PIC_SHOWING_START = "extra_pic_showing_start";

    ImageViewPager mViewPager;

    private ActionBar mActionBar;

    private SeekBar mPdWaiting;

    /**
     * Image view of the page on screen; set in onPageSelected, or looked up on demand by the
     * intercept listener while it is still null.
     */
    protected LargeImageViewTouch mImage;

    private RelativeLayout mRootView;

    @SuppressWarnings("FieldCanBeLocal")
    private Menu mMenu;

    /**
     * Fragment of the page on screen; null until the first onPageSelected, so the action methods
     * check it before use.
     */
    protected ViewImageFragment mCurrFragment;

    private ArrayList<StatusPicUrls> mPics;

    ViewImageFragmentAdapter mFragmentAdapter;

    private int mStart;

    /**
     * Puts the list and index into the extras that parseIntent reads, then starts the activity
     * through AppData's context rather than a caller's activity.
     */
    public static void startViewImage(ArrayList<StatusPicUrls> pics, int start) {
        Intent i = new Intent(AppData.getContext(), ViewImageFragmentActivity.class);
        i.putParcelableArrayListExtra(EXTRA_PIC_URLS, pics);
        i.putExtra(EXTRA_PIC_SHOWING_START, start);
        AppData.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_multi_image);

        // The order matters: initViews uses mViewPager from findViews and mPics and mStart from
        // parseIntent.
        findViews();
        parseIntent();
        initViews();
    }

    private void parseIntent() {
        Intent i = getIntent();
        mStart = i.getIntExtra(EXTRA_PIC_SHOWING_START, 0);
        mPics = i.getParcelableArrayListExtra(EXTRA_PIC_URLS);
        // A missing or empty picture list leaves nothing to page through, so finish() is
        // requested.
        if (mPics == null || mPics.size() == 0) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the overlay buttons by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.right_container:
                reDownloadImage();
                break;
            case R.id.btn_view_large:
                loadLargerImage();
                break;
            case R.id.btn_rotate_l:
                rotateLeft();
                break;
            case R.id.btn_rotate_r:
                rotateRight();
                break;
            case R.id.btn_save:
                saveCurrPicToDisk();
                break;
            default:
                break;
        }
    }

    private void loadLargerImage() {
        // Skips the request while the fragment is still downloading, so a second load of the
        // original does not start over the first.
        if (mCurrFragment != null && !mCurrFragment.isImageDownloading()) {
            mCurrFragment.reloadOrigin();
        }
    }

    private void reDownloadImage() {
    }

    private void saveCurrPicToDisk() {
        if (mCurrFragment != null) {
            mCurrFragment.saveToDisk();
        }
    }

    private void findViews() {
        mViewPager = (ImageViewPager) findViewById(R.id.images);
        mRootView = (RelativeLayout) mViewPager.getParent();
        // The SeekBar is the one progress view shared by all pages; onPageSelected passes it to
        // whichever fragment is current through attachViews.
        mPdWaiting = (SeekBar) findViewById(R.id.pd_waiting);
        mActionBar = getActionBar();
    }

    private void initViews() {
        mFragmentAdapter =
                new ViewImageFragmentAdapter(this, getSupportFragmentManager());

        // One FragmentData per picture, in list order, so adapter position i shows mPics.get(i).
        @SuppressWarnings({"unchecked", "rawtypes"})
        List<ViewImageFragmentAdapter.FragmentData> data = new ArrayList();

        String clsName = ViewImageFragment.class.getName();

        for (StatusPicUrls picUrls : mPics) {
            data.add(new ViewImageFragmentAdapter.FragmentData(clsName, picUrls));
        }

        mFragmentAdapter.setFragmentData(data);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                // instantiateItem gives the fragment that the adapter keeps for this position, so
                // the listener works on the page the pager is showing.
                ViewImageFragment currFragment =
                        (ViewImageFragment) mFragmentAdapter.instantiateItem(mViewPager, position);
                if (currFragment == null) {
                    mImage = null;
                } else {
                    mImage = currFragment.getImageView();
                    currFragment.setUserVisibleHint(true);
                    // Only one page holds the user-visible hint and the shared SeekBar at a time;
                    // the previous fragment drops both before the new one attaches.
                    if (mCurrFragment != null && mCurrFragment != currFragment) {
                        mCurrFragment.setUserVisibleHint(false);
                        mCurrFragment.detachViews();
                    }

                    currFragment.attachViews(mPdWaiting);

                    // The activity is attached as the tap listener only once per fragment, however
                    // often the page is reselected.
                    if (currFragment.getOnSingleTapListener() == null) {
                        currFragment.setOnSingleTapListener(ViewImageFragmentActivity.this);
                    }

                    mCurrFragment = currFragment;
                    // Rotation is kept per fragment; copying it lets rotateLeft and rotateRight
                    // continue from this page's angle. E.g. a page left at 90 sets mRatation to
                    // 90, and one rotateRight then gives 180.
                    mRatation = mCurrFragment.getRotationDegree();
                    updateIndicator();
                }
            }

            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mViewPager.setOnInterceptTouchListener(new ImageViewPager.OnInterceptTouchListener() {

            public ImageViewPager.InterceptType onTouchIntercept(MotionEvent ev, float origX, float origY) {
                // Before the first onPageSelected has set mImage, the current page's image view is
                // fetched from the adapter.
                if (mImage == null) {
                    mImage = ((ViewImageFragment) mViewPager.getAdapter()
                            .instantiateItem(mViewPager, mViewPager.getCurrentItem()))
                            .getImageView();
                }

                ImageViewPager.InterceptType type = ImageViewPager.InterceptType.NONE;

                // On the first page with the image at its left edge, the result is LEFT without
                // checking the right edge.
                if (mViewPager.getCurrentItem() == 0 && mImage.reachTheLeftEdge()) {
                    type = ImageViewPager.InterceptType.LEFT;
                } else {
                    ImageViewTouch iv = mImage;
                    if (iv != null) {
                        boolean reachLeftE = iv.reachTheLeftEdge();
                        boolean reachRightE = iv.reachTheRightEdge();
                        // The edges map to a type as follows: both edges reached gives NONE, only
                        // the left gives RIGHT, only the right gives LEFT, and neither gives BOTH.
                        if (reachLeftE && reachRightE) {
                            type = ImageViewPager.InterceptType.NONE;
                        } else if (reachLeftE && !reachRightE) {
                            type = ImageViewPager.InterceptType.RIGHT;
                        } else if (reachRightE && !reachLeftE) {
                            type = ImageViewPager.InterceptType.LEFT;
                        } else {
                            type = ImageViewPager.InterceptType.BOTH;
                        }
                    }
                }

                return type;
            }
        });

        // The adapter must be in place before setCurrentItem so that index mStart exists in the
        // pager.
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.setCurrentItem(mStart);
        // Calls the listener's onPageSelected for mStart directly, 50 ms later, so the starting
        // page gets the same setup as a swiped-to page (SeekBar, tap listener, rotation, title).
        mViewPager.postDelayed(new Runnable() {

            public void run() {
                mViewPager.getOnPagerChangeListener().onPageSelected(mStart);
            }
        }, 50L);
    }

    private void switchActionBars() {
        if (mActionBar.isShowing()) {
            mActionBar.hide();
        } else {
            mActionBar.show();
        }
    }

    /**
     * A confirmed single tap on the image closes the viewer the same way the back key does.
     */
    public void onSingleTapConfirm() {
        onBackPressed();
    }

    private void updateIndicator() {
        // Returns without touching the title when there is no pager or no picture.
        if (mViewPager == null || mPics == null || mPics.size() == 0) {
            return;
        }

        CharSequence rtext = getResources().getText(R.string.title_view_image);
        // The position is shown 1-based next to the string resource; e.g. the third of five
        // pictures gives the title followed by "[3/5]".
        String text = String.format("%s[%d/%d]",
                rtext, mViewPager.getCurrentItem()+1, mPics.size());

        mActionBar.setTitle(text);
    }

    protected void rotateLeft() {
        // Subtracts one step (90 by default) from the running angle and pushes it to the current
        // fragment. The angle is not wrapped, so two left turns from 0 give -180.
        mRatation -= mRatationDegrees;
        if (mCurrFragment != null) {
            mCurrFragment.setRotationDegree(mRatation);
        }
    }

    protected void rotateRight() {
        // Adds one step to the running angle; four right turns from 0 reach 360 rather than
        // returning to 0.
        mRatation += mRatationDegrees;
        if (mCurrFragment != null) {
            mCurrFragment.setRotationDegree(mRatation);
        }
    }

    /**
     * Decides whether the view-large item is shown: hidden when a cached copy exists, otherwise
     * shown only on Wi-Fi. Does nothing until onCreateOptionsMenu has stored the menu.
     */
    public void initViewOriginBtnVisibility(boolean cacheExists) {

        if (mMenu == null) {
            return;
        }

        if (cacheExists) {
            mMenu.findItem(R.id.menu_view_large).setVisible(false);
            return;
        }

        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();

        mMenu.findItem(R.id.menu_view_large).setVisible(
                networkType == NetworkUtils.NetworkType.NETWORKTYPE_WIFI);
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // returns true so as to display the menu
        getMenuInflater().inflate(R.menu.activity_view_image, menu);
        // The menu is stored so that initViewOriginBtnVisibility can change item visibility later.
        mMenu = menu;

        return true;
    }

    /**
     * Maps each menu item to the same action as its overlay button (rotate goes right) and returns
     * true for every item, including ones not listed.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_rotate:
                rotateRight();
                break;
            case R.id.menu_save:
                mCurrFragment.saveToDisk();
                break;
            case R.id.menu_view_large:
                if (!mCurrFragment.isImageDownloading()) {
                    mCurrFragment.reloadOrigin();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Running rotation in degrees for the current page, reloaded from the fragment on each page
     * change.
     */
    public int mRatation = 0;

    /**
     * Step added or subtracted by each rotate action.
     */
    public int mRatationDegrees = 90;

}
