/*
 * Binds the swipe_refresh_layout view found in the source to the target fragment's
 * mSwipeRefreshLayout field, failing if the view is absent, and sets the field back to null on
 * unbind.
 */
package me.imid.fuubo.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import me.imid.fuubo.R;

public class FavTweetsRecyclerFragment$$ViewBinder<T extends me.imid.fuubo.ui.fragment.FavTweetsRecyclerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
  }
}
