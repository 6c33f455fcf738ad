/*
 * Copies the toolbar and title into TopicActivity's fields and wires a debounced toolbar click to
 * scrollToTop; unbind clears both fields.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class TopicActivity$$ViewBinder<T extends TopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A click anywhere on the toolbar goes to scrollToTop.
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar' and method 'scrollToTop'");
    target.mToolbar = finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scrollToTop();
      }
    });
    view = finder.findRequiredView(source, R.id.tool_title, "field 'mToolTitle'");
    target.mToolTitle = finder.castView(view, R.id.tool_title, "field 'mToolTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mToolTitle = null;
  }
}
