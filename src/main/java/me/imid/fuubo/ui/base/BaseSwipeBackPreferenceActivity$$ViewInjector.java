/*
 * Binds the preference activity's tool bar and title views. inject looks each one up by ID in the
 * source and assigns it to the target's field, failing if either is missing. reset sets both
 * fields back to null.
 */
package me.imid.fuubo.ui.base;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.imid.fuubo.R;

public class BaseSwipeBackPreferenceActivity$$ViewInjector<T extends me.imid.fuubo.ui.base.BaseSwipeBackPreferenceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tool_title, "field 'mToolTitle'");
    target.mToolTitle = finder.castView(view, R.id.tool_title, "field 'mToolTitle'");
  }

  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mToolTitle = null;
  }
}
