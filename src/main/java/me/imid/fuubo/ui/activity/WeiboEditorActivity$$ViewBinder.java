/*
 * Finds the title TextView and toolbar of a WeiboEditorActivity in the given source and assigns
 * them to the activity's fields; unbind nulls both. A view missing from the layout makes
 * findRequiredView fail during bind.
 */
package me.imid.fuubo.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import me.imid.fuubo.R;

public class WeiboEditorActivity$$ViewBinder<T extends WeiboEditorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mToolbar = null;
  }
}
