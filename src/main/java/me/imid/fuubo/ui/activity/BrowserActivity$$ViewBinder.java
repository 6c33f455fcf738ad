/*
 * Wires BrowserActivity to its layout. bind looks up five views by id: title text, toolbar, float
 * action panel, container and progress view. It casts each one to its field type and stores it on
 * the target, and unbind sets all five fields to null. A missing id makes findRequiredView fail,
 * naming the field from the description string.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.FloatActionPanel;
import me.imid.fuubo.widget.MaterialProgressView;

public class BrowserActivity$$ViewBinder<T extends me.imid.fuubo.ui.activity.BrowserActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_title, "field 'mToolTitle'");
    target.mToolTitle = finder.castView(view, R.id.tool_title, "field 'mToolTitle'");
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.tool_bar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.float_action_panel, "field 'mFloatActionPanel'");
    target.mFloatActionPanel = finder.castView(view, R.id.float_action_panel, "field 'mFloatActionPanel'");
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
  }

  /**
   * After this, BrowserActivity's showProgressBar and hideProgressBar see null and do nothing
   * instead of throwing.
   */
  @Override public void unbind(T target) {
    target.mToolTitle = null;
    target.mToolBar = null;
    target.mFloatActionPanel = null;
    target.mContainer = null;
    target.mProgressBar = null;
  }
}
