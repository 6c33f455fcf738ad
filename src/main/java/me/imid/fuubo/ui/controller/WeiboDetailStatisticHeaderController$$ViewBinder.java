/*
 * Binds the comment and repost tabs of the statistic header and routes their clicks to the
 * controller's tab methods. It also binds the two count texts and two icons, casting each to its
 * declared type. unbind clears all six fields.
 */
package me.imid.fuubo.ui.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class WeiboDetailStatisticHeaderController$$ViewBinder<T extends WeiboDetailStatisticHeaderController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_comment, "field 'mTabComment' and method 'onTabCommentSelected'");
    target.mTabComment = view;
    // DebouncingOnClickListener filters repeated clicks that arrive in quick succession, then
    // calls onTabCommentSelected; the repost tab below is wired the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTabCommentSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.tab_retweet, "field 'mTabRetweet' and method 'onTabRetweetSelected'");
    target.mTabRetweet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTabRetweetSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.text_comment_count, "field 'mTextCommentCount'");
    target.mTextCommentCount = finder.castView(view, R.id.text_comment_count, "field 'mTextCommentCount'");
    view = finder.findRequiredView(source, R.id.text_retweet_count, "field 'mTextRetweetCount'");
    target.mTextRetweetCount = finder.castView(view, R.id.text_retweet_count, "field 'mTextRetweetCount'");
    view = finder.findRequiredView(source, R.id.image_comment, "field 'mIconComment'");
    target.mIconComment = finder.castView(view, R.id.image_comment, "field 'mIconComment'");
    view = finder.findRequiredView(source, R.id.image_retweet, "field 'mIconRetweet'");
    target.mIconRetweet = finder.castView(view, R.id.image_retweet, "field 'mIconRetweet'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mTabComment = null;
    target.mTabRetweet = null;
    target.mTextCommentCount = null;
    target.mTextRetweetCount = null;
    target.mIconComment = null;
    target.mIconRetweet = null;
  }
}
