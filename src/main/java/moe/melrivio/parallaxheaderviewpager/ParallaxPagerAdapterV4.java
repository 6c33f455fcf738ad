/*
 * Pager adapter over a list of page fragments added through addItem, with positions following
 * insertion order. It hands the header height, the header touch delegate view and the refresh
 * listener to every page already added, and attaches the scroll listener to a page whenever the
 * pager asks for it through getItem. Because pages live in the list, getItem returns the same
 * instance for a position each time.
 */
package moe.melrivio.parallaxheaderviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import java.util.ArrayList;

import moe.melrivio.parallaxheaderviewpager.base.OnItemRefreshListener;
import moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerAdapterBase;
import moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.RefreshableItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.ScrollTabHolder;

public class ParallaxPagerAdapterV4 extends FragmentStatePagerAdapter implements
        ParallaxPagerAdapterBase {

    /**
     * Each element must also be a Fragment, because getItem casts to it.
     */
    protected final ArrayList<ParallaxPagerItemFragmentBase> mPagerItems = new ArrayList<>();
    /**
     * Receives every added item in the same order as mPagerItems.
     */
    protected final ArrayList<ScrollTabHolder> mScrollTabHolders = new ArrayList<>();
    protected View mHeaderDelegateView;
    /**
     * Pages get whatever this holds when getItem runs, which is null if it has not been set yet.
     */
    protected ScrollTabHolder mScrollTabListener;

    public ParallaxPagerAdapterV4(FragmentManager fm) {
        super(fm);
    }

    public void setScrollTabListener(ScrollTabHolder scrollTabListener) {
        mScrollTabListener = scrollTabListener;
    }

    /**
     * The delegate view is pushed here as well, so setHeaderTouchDelegate must come first; pages
     * added after this call receive nothing.
     */
    public void updateHeaderHeight(int height) {
        for (ParallaxPagerItemFragmentBase fragment : mPagerItems) {
            fragment.setHeaderDelegate(mHeaderDelegateView);
            fragment.updateHeaderHeight(height);
        }
    }

    /**
     * Only pages already added that implement the refreshable interface get the listener.
     */
    public void setOnItemRefreshListener(OnItemRefreshListener onItemRefreshListener) {
        for (ParallaxPagerItemFragmentBase fragment : mPagerItems) {
            if (fragment instanceof RefreshableItemFragmentBase) {
                ((RefreshableItemFragmentBase) fragment)
                        .setOnRefreshCompleteListener(onItemRefreshListener);
            }
        }
    }

    public void setHeaderTouchDelegate(View delegate) {
        mHeaderDelegateView = delegate;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to getCount() - 1.
        ParallaxPagerItemFragmentBase f = mPagerItems.get(position);
        f.setScrollTabHolder(mScrollTabListener);
        return (Fragment) f;
    }

    @Override
    public int getCount() {
        return mPagerItems.size();
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so if the adapter is already
     * attached.
     */
    public void addItem(ParallaxPagerItemFragmentBase item) {
        mPagerItems.add(item);
        mScrollTabHolders.add(item);
    }
}
