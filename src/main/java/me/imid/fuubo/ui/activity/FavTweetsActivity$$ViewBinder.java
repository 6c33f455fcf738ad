/*
 * Wires a FavTweetsActivity to its layout: bind stores the toolbar in mToolbar with clicks calling
 * scrollToTop, and stores the title TextView in mToolTitle; unbind nulls both fields.
 */
package me.imid.fuubo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class FavTweetsActivity$$ViewBinder<T extends FavTweetsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar' and method 'scrollToTop'");
    target.mToolbar = finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
    // The listener is attached while view still holds the toolbar, before view is reassigned to
    // the title lookup below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scrollToTop();
      }
    });
    view = finder.findRequiredView(source, R.id.tool_title, "field 'mToolTitle'");
    target.mToolTitle = finder.castView(view, R.id.tool_title, "field 'mToolTitle'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mToolTitle = null;
  }
}
