/*
 * Connects an AboutActivity to its layout. bind looks up the tool_bar and listview views by id
 * through the finder, casts them and stores them in mToolBar and mListview, and unbind sets both
 * fields back to null.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.imid.fuubo.R;

public class AboutActivity$$ViewBinder<T extends me.imid.fuubo.ui.activity.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView expects the id to exist in the source; the description string names the
    // field in the error it raises when the id is missing.
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.tool_bar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.listview, "field 'mListview'");
  }

  @Override public void unbind(T target) {
    target.mToolBar = null;
    target.mListview = null;
  }
}
