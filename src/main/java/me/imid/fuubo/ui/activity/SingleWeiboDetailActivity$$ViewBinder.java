/*
 * Copies the matching views into SingleWeiboDetailActivity's bound fields and wires two debounced
 * clicks to its user-info methods; unbind clears all five fields.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.FloatActionPanel;

public class SingleWeiboDetailActivity$$ViewBinder<T extends SingleWeiboDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.tool_bar, "field 'mToolbar'");
    // The title and subtitle each get their own listener, calling the two differently cased
    // methods viewUserInfo and viewUserinfo.
    view = finder.findRequiredView(source, R.id.tool_title, "field 'mToolTitle' and method 'viewUserInfo'");
    target.mToolTitle = finder.castView(view, R.id.tool_title, "field 'mToolTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewUserInfo();
      }
    });
    // mMoreView is a plain View, so it is assigned without a cast; it has no click binding here.
    view = finder.findRequiredView(source, R.id.tool_more, "field 'mMoreView'");
    target.mMoreView = view;
    view = finder.findRequiredView(source, R.id.tool_subtitle, "field 'mToolSubtitle' and method 'viewUserinfo'");
    target.mToolSubtitle = finder.castView(view, R.id.tool_subtitle, "field 'mToolSubtitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewUserinfo();
      }
    });
    view = finder.findRequiredView(source, R.id.float_action_panel, "field 'mFapView'");
    target.mFapView = finder.castView(view, R.id.float_action_panel, "field 'mFapView'");
  }

  /**
   * Listeners stay attached to the views; only the fields are released.
   */
  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mToolTitle = null;
    target.mMoreView = null;
    target.mToolSubtitle = null;
    target.mFapView = null;
  }
}
