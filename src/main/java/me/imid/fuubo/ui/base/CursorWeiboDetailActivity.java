/*
 * Shows a swipeable series of status detail pages backed by a loader's Cursor, one page per row.
 * onLoadFinished hands the cursor to both mCursor and the StatusPagerAdapter, then selects the row
 * at mCurrentPosition; only the first load jumps the pager there. Swiping keeps the current
 * status, current fragment and mCurrentPosition in step with the selected row.
 */
package me.imid.fuubo.ui.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import me.imid.fuubo.R;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.ui.fragment.WeiboDetailFragment;

public abstract class CursorWeiboDetailActivity extends BaseWeiboDetailActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_CURSOR_POSITION = "extra_cursor_position";

    protected StatusPagerAdapter mPagerAdapter;

    protected Cursor mCursor;

    protected ViewPager mViewPager;

    protected int mCurrentPosition;

    /**
     * Stays true until the first onLoadFinished, so later reloads leave the user's page alone
     * instead of jumping back.
     */
    private boolean mSetInitPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPagerAdapter = new StatusPagerAdapter(getSupportFragmentManager(), null);
        // Relies on findViews having assigned mViewPager already; keeps up to three pages on each
        // side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the start of a drag closes the drawer, smiley picker and quick-reply bar;
                // settling and idle states are ignored.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mSmartDrawer.animateClose();
                    mSmileyPicker.hide();
                    hideLayoutQuickReply();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The fragment's load runs 500 ms later on the pager's handler, after status and
                // position are updated.
                setCurrentStatus(position);
                mCurrentPosition = position;
                mViewPager.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCurFragment.load();
                    }
                }, 500);
            }
        });
        // The starting row is read here but only used when the first cursor arrives in
        // onLoadFinished.
        parseIntent();
    }

    @Override
    public void findViews() {
        super.findViews();
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    private void setCurrentStatus(int position) {
        // moveToPosition returns false outside 0..count-1 (for example the -1 default), and the
        // page and status are then left unchanged.
        if (!mCursor.moveToPosition(position))
            return;
        // instantiateItem returns the fragment already held for this position when there is one,
        // and calls getItem only otherwise.
        WeiboDetailFragment fragment = (WeiboDetailFragment) mPagerAdapter.instantiateItem(
                mViewPager,
                position);
        setCurFragment(fragment);
        setStatus(Status.fromCursor(mCursor));
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    private void parseIntent() {
        // Same key as EXTRA_CURSOR_POSITION.
        mCurrentPosition = getIntent().getIntExtra("extra_cursor_position", -1);
    }

    /**
     * Builds one WeiboDetailFragment per cursor row from that row's json column.
     */
    public static class StatusPagerAdapter extends FragmentStatePagerAdapter {

        private Cursor mCursor;

        private WeiboDetailFragment.DataSource mDataType;

        public StatusPagerAdapter(FragmentManager fm, WeiboDetailFragment.DataSource dataType) {
            super(fm);
            mDataType = dataType;
        }

        public void changeCursor(Cursor cursor) {
            mCursor = cursor;
            notifyDataSetChanged();
        }

        @Override
        public WeiboDetailFragment getItem(int position) {
            mCursor.moveToPosition(position);
            return WeiboDetailFragment.newInstance(
                    mCursor.getString(mCursor.getColumnIndex("json")),
                    false,
                    mDataType);
        }

        @Override
        public int getCount() {
            // No cursor, before the first load or after a reset, gives an empty pager.
            if (mCursor == null)
                return 0;

            return mCursor.getCount();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursor = data;
        mPagerAdapter.changeCursor(data);
        setCurrentStatus(mCurrentPosition);
        // setCurrentStatus leaves mCurFragment untouched for an out-of-range row, hence the null
        // check before the delayed load.
        if (mSetInitPage) {
            mViewPager.setCurrentItem(mCurrentPosition, false);
            mViewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mCurFragment != null)
                        mCurFragment.load();
                }
            }, 500);
            mSetInitPage = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops both cursor references so the pager empties and no page reads the cursor the
        // loader is releasing.
        mCursor = null;
        mPagerAdapter.changeCursor(null);
    }

}
