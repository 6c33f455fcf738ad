/*
 * Copies the matching views from the inflated source into OauthActivity's bound fields and wires
 * one debounced click to switchTail; unbind clears the same four fields so the activity keeps no
 * view references afterwards.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

/**
 * Binds the toolbar, title, tail views and the switch_tail click of OauthActivity. A missing
 * id throws from findRequiredView.
 */
public class OauthActivity$$ViewBinder<T extends OauthActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_title, "field 'mToolTitle'");
    target.mToolTitle = finder.castView(view, R.id.tool_title, "field 'mToolTitle'");
    view = finder.findRequiredView(source, R.id.tail, "field 'mTail'");
    target.mTail = finder.castView(view, R.id.tail, "field 'mTail'");
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.tool_bar, "field 'mToolBar'");
    // The id is looked up once but serves both the field and the click binding, so the failure
    // message names both.
    view = finder.findRequiredView(source, R.id.switch_tail, "field 'mSwitchTail' and method 'switchTail'");
    // The field is declared as a plain View, so no castView call is needed here.
    target.mSwitchTail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchTail();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays attached to the view itself.
   */
  @Override
  public void unbind(T target) {
    target.mToolTitle = null;
    target.mTail = null;
    target.mToolBar = null;
    target.mSwitchTail = null;
  }
}
