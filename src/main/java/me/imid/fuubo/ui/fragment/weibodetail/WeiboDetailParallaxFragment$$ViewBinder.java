/*
 * Binds four views from the inflated layout into the fragment's fields by resource id, and clears
 * them again on unbind. Each lookup is required, so a layout missing any of the ids fails at bind
 * time rather than leaving a null field.
 */
package me.imid.fuubo.ui.fragment.weibodetail;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.SmartSwipeRefreshLayout;

import moe.melrivio.parallaxheaderviewpager.view.LongViewContainer;
import moe.melrivio.parallaxheaderviewpager.view.ScrollableViewPager;

public class WeiboDetailParallaxFragment$$ViewBinder<T extends WeiboDetailParallaxFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.parallax_viewpager, "field 'mViewPager'");
        target.mViewPager = (ScrollableViewPager) finder.castView(view, R.id.parallax_viewpager,
                "field 'mViewPager'");
        view = (View) finder.findRequiredView(source, R.id.parallax_header_container, "field 'mHeaderContainer'");
        target.mHeaderContainer = (LongViewContainer) finder.castView(view, R.id.parallax_header_container,
                "field 'mHeaderContainer'");
        view = (View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = (SmartSwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout,
                "field 'mSwipeRefreshLayout'");
        view = (View) finder.findRequiredView(source, R.id.parallax_frame, "field 'mFrameLayout'");
        target.mFrameLayout = (FrameLayout) finder.castView(view, R.id.parallax_frame, "field 'mFrameLayout'");
    }

    @Override
    public void unbind(final T target) {
        // Nulling all four fields means any use of them after unbind gives a NullPointerException.
        target.mViewPager = null;
        target.mHeaderContainer = null;
        target.mSwipeRefreshLayout = null;
        target.mFrameLayout = null;
    }
}
