/*
 * Wires a DraftboxActivity to its layout: bind stores the required toolbar view in mToolBar and
 * makes its clicks call scrollToTop, while unbind clears that field.
 */
package me.imid.fuubo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class DraftboxActivity$$ViewBinder<T extends DraftboxActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description if the layout has no tool_bar view, so a
    // successful bind never leaves mToolBar null.
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolBar' and method 'scrollToTop'");
    target.mToolBar = finder.castView(view, R.id.tool_bar, "field 'mToolBar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scrollToTop();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mToolBar = null;
  }
}
