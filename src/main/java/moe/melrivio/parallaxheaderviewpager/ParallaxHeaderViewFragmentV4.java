/*
 * Abstract fragment that keeps a header view above a ViewPager and slides the header up as the
 * current page's list scrolls. onCreateView inflates the layout, lets the subclass bind its views,
 * then setupParallax registers this fragment as the page listener and, once the header has been
 * laid out, records its height and minimum translation and pushes the height to the adapter.
 * Scroll reports from pages move the header only for the page on screen. On a page switch,
 * adjustItemScroll passes the visible header height to the incoming page so its list lines up.
 * mHeaderHeight and mMinHeaderTranslation stay zero until the posted header measurement runs.
 */
package moe.melrivio.parallaxheaderviewpager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.nineoldandroids.view.ViewHelper;

import moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerItemFragmentBase;
import moe.melrivio.parallaxheaderviewpager.base.ScrollTabHolder;

public abstract class ParallaxHeaderViewFragmentV4 extends Fragment implements
        ViewPager.OnPageChangeListener, ScrollTabHolder {
    protected int mHeaderHeight;
    /**
     * Lowest translationY the header may take; onScroll clamps to it so the header stops
     * collapsing once it gets there.
     */
    protected int mMinHeaderTranslation;
    protected View mContentView;

    /**
     * Limits value to [min, max], e.g. clamp(5, 0, 3) gives 3; if min exceeds max the result is
     * min.
     */
    protected static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Called only after the header has been measured, so an implementation may read mHeaderHeight.
     */
    protected abstract int calculateHeaderMinTranslation();

    /**
     * Passed as minHeight to every adjustScroll call made on a page.
     */
    protected abstract int getItemMinScrollHeight();

    /**
     * The getters below are called from setupParallax during onCreateView without null checks, so
     * they must return views by the time onContentViewPostInflated has run.
     */
    protected abstract View getHeaderLayout();

    protected abstract ViewPager getViewPager();

    protected abstract ParallaxPagerAdapterV4 getPagerAdapter();

    /**
     * Does nothing if there is no pager or the position is already current; otherwise the target
     * page is notified and resynced before the switch.
     */
    protected final void setCurrentPageItem(int position) {
        if (getViewPager() != null && position != getViewPager().getCurrentItem()) {
            ParallaxPagerItemFragmentBase item = (ParallaxPagerItemFragmentBase)
                    getPagerAdapter().getItem(position);
            if (item != null) {
                item.onAboutToScrollOffScreen();
            }
            // setCurrentItem fires onPageSelected, which runs adjustItemScroll for this position a
            // second time.
            adjustItemScroll(position);
            getViewPager().setCurrentItem(position);
        }
    }

    /**
     * Hook run after every header move made by onScroll.
     */
    protected abstract void onUpdateScrollHeight();

    /**
     * Runs before setupParallax, so the subclass can look up the views its getters return.
     */
    protected abstract void onContentViewPostInflated(View contentView);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int pagePosition) {
        ViewPager viewPager = getViewPager();
        View headerLayout = getHeaderLayout();
        // Pages that are not current also report scrolls, for example while they are being
        // repositioned, and those reports must not move the header.
        if (viewPager.getCurrentItem() == pagePosition) {
            int scrollY = getScrollY(view);
            // With a minimum of -400: scrollY 150 gives -150, and scrollY 600 is held at -400.
            ViewHelper.setTranslationY(headerLayout, Math.max(-scrollY, mMinHeaderTranslation));
            onUpdateScrollHeight();
        }
    }

    /**
     * The host itself has no list to reposition, so adjust requests are ignored.
     */
    @Override
    public void adjustScroll(int scrollHeight, int minHeight) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing here
    }

    @Override
    public void onPageSelected(int position) {
        adjustItemScroll(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the final idle state counts as settled; dragging and settling states are ignored.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            ParallaxPagerItemFragmentBase item = (ParallaxPagerItemFragmentBase)
                    getPagerAdapter().getItem(getViewPager().getCurrentItem());
            if (item != null) {
                item.onSettleAfterSelected();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's XML layout parameters are not applied.
        mContentView = inflater.inflate(getLayoutId(), null);
        onContentViewPostInflated(mContentView);
        setupParallax(mContentView);
        return mContentView;
    }

    protected int getLayoutId() {
        return R.layout.layout_parallax;
    }

    protected void setupParallax(View contentView) {
        // This setter replaces any page listener set earlier on the pager.
        getViewPager().setOnPageChangeListener(this);
        final View header = getHeaderLayout();
        // Posting defers the measurement until after layout, when getHeight returns the real size.
        header.post(new Runnable() {
            @Override
            public void run() {
                mHeaderHeight = header.getHeight();
                mMinHeaderTranslation = calculateHeaderMinTranslation();
                getPagerAdapter().updateHeaderHeight(mHeaderHeight);
                // Registered once, inside the post, and never removed; comparing against the
                // stored height makes it react only to real size changes.
                header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                        .OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mHeaderHeight != header.getHeight()) {
                            mHeaderHeight = header.getHeight();
                            getPagerAdapter().updateHeaderHeight(mHeaderHeight);
                            onHeaderHeightChanged(mHeaderHeight);
                        }
                    }
                });
            }
        });
    }

    /**
     * Overrides should keep both steps: the clamp limit depends on the new height, and the current
     * page must be realigned to it.
     */
    protected void onHeaderHeightChanged(int height) {
        mMinHeaderTranslation = calculateHeaderMinTranslation();
        adjustItemScroll(getViewPager().getCurrentItem());
    }

    /**
     * Example: with header 500, first visible position 3, child height 100 and top -30, scrollY =
     * 500 + 30 + 300 = 830; position 0 with top -120 gives 120. No children gives 0.
     */
    protected int getScrollY(AbsListView view) {
        int scrollY = 0;
        View c = view.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = view.getFirstVisiblePosition();
            int top = c.getTop();

            // estimate the scroll offset assuming all items share the first child's height;
            // the header height is added once the first item has scrolled off
            scrollY = (firstVisiblePosition >= 1 ? mHeaderHeight : 0) - top
                    + c.getHeight() * firstVisiblePosition;
        }

        return scrollY;
    }

    protected void adjustItemScroll(int position) {
        ParallaxPagerItemFragmentBase item = (ParallaxPagerItemFragmentBase) getPagerAdapter()
                .getItem(position);
        if (item != null) {
            // Header height plus its (zero or negative) translation is the visible header part,
            // e.g. 500 + (-150) = 350.
            int scrollHeight = (int) (mHeaderHeight + ViewHelper.getTranslationY(getHeaderLayout()));
            item.adjustScroll(scrollHeight, getItemMinScrollHeight());
        }
    }
}
