/*
 * Fills the activity's toolbar and title fields through ButterKnife's finder and sends toolbar
 * clicks to scrollToTop.
 */
package me.imid.fuubo.ui.base.preference;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class BaseFuuboPreferenceActivity$$ViewBinder<T extends me.imid.fuubo.ui.base.preference.BaseFuuboPreferenceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar' and method 'scrollToTop'");
    target.mToolbar = finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
    // The debouncing listener ignores repeat clicks that arrive before the previous one is
    // handled, so a burst of taps triggers only one scroll.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scrollToTop();
      }
    });
    view = finder.findRequiredView(source, R.id.tool_title, "field 'mToolTitle'");
    target.mToolTitle = finder.castView(view, R.id.tool_title, "field 'mToolTitle'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields lets the views be released after unbinding. The toolbar's click listener
    // is left in place.
    target.mToolbar = null;
    target.mToolTitle = null;
  }
}
