/*
 * Binds the four views of the user-info parallax layout into the fragment's fields, and clears
 * them again. bind looks up each view by id in the source, fails if it is absent, and casts it to
 * the field's type. unbind sets the same four fields to null, so the fragment no longer holds
 * those views.
 */
package me.imid.fuubo.ui.fragment.userinfo;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.SmartSwipeRefreshLayout;

import moe.melrivio.parallaxheaderviewpager.view.LongViewContainer;
import moe.melrivio.parallaxheaderviewpager.view.ScrollableViewPager;

public class UserInfoParallaxFragment$$ViewBinder<T extends me.imid.fuubo.ui.fragment.userinfo.UserInfoParallaxFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error text when the id is missing or the cast
    // fails.
    view = (View) finder.findRequiredView(source, R.id.parallax_viewpager, "field 'mViewPager'");
    target.mViewPager = (ScrollableViewPager) finder.castView(view, R.id.parallax_viewpager, "field 'mViewPager'");
    view = (View) finder.findRequiredView(source, R.id.parallax_header_container, "field 'mHeaderContainer'");
    target.mHeaderContainer = (LongViewContainer) finder.castView(view, R.id.parallax_header_container, "field 'mHeaderContainer'");
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SmartSwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.parallax_frame, "field 'mParallaxFrameLayout'");
    target.mParallaxFrameLayout = (FrameLayout) finder.castView(view, R.id.parallax_frame, "field 'mParallaxFrameLayout'");
  }

  /**
   * Only these four fields are cleared; other view references the fragment builds itself stay set.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mHeaderContainer = null;
    target.mSwipeRefreshLayout = null;
    target.mParallaxFrameLayout = null;
  }
}
