/*
 * Extends the base image viewer's binding with the picture pager and the page indicator text.
 */
package me.imid.fuubo.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity$$ViewBinder;
import me.imid.fuubo.ui.imageviewer.ImageViewPager;

public class MultiViewImageActivity$$ViewBinder<T extends me.imid.fuubo.ui.activity.MultiViewImageActivity> extends BaseMixViewImageActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent's fields are bound first, then the two fields this screen adds; unbind follows
    // the same order, so both levels end up null.
    super.bind(finder, target, source);
      View view;
      view = finder.findRequiredView(source, R.id.images, "field 'mViewPager'");
      target.mViewPager = finder.castView(view, R.id.images, "field 'mViewPager'");
      view = finder.findRequiredView(source, R.id.text_indicator, "field 'mIndicatorText'");
      target.mIndicatorText = finder.castView(view, R.id.text_indicator, "field 'mIndicatorText'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mViewPager = null;
    target.mIndicatorText = null;
  }
}
