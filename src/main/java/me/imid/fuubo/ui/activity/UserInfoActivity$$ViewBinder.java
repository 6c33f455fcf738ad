/*
 * Finds the toolbar and title views of a UserInfoActivity in the given source and stores them in
 * the activity's mToolbar and mToolTitle fields. It also wires a toolbar click to scrollToTop.
 * bind must run before those fields are read, and unbind sets both fields back to null.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class UserInfoActivity$$ViewBinder<T extends UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar' and method 'scrollToTop'");
    target.mToolbar = finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
    // The listener goes on the same view object that was just stored in mToolbar, so a tap on the
    // toolbar reaches target.scrollToTop.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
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
