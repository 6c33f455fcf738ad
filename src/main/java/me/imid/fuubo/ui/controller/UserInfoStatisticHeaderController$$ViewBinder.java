/*
 * Connects the views of the statistics header to the controller's fields and attaches click
 * handlers to its three tab areas. Weibo, friends and followers each have a clickable container
 * plus a count text and an indicator text. The containers get debounced listeners that call
 * viewWeiboPage, viewFriendsPage and viewFollowersPage. A view that is missing or has the wrong
 * type makes the bind fail with the quoted description.
 */
package me.imid.fuubo.ui.controller;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class UserInfoStatisticHeaderController$$ViewBinder<T extends UserInfoStatisticHeaderController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The container is stored as a plain View without a cast, and the same lookup also takes the
    // click listener.
    view = finder.findRequiredView(source, R.id.layout_weibo, "field 'mLayoutWeibo' and method 'viewWeiboPage'");
    target.mLayoutWeibo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewWeiboPage();
      }
    });
    // The count and indicator views are cast to the TextView fields; a view of any other type
    // fails the bind here.
    view = finder.findRequiredView(source, R.id.text_weibo_count, "field 'mTextWeiboCount'");
    target.mTextWeiboCount = finder.castView(view, R.id.text_weibo_count, "field 'mTextWeiboCount'");
    view = finder.findRequiredView(source, R.id.text_weibo_indicator, "field 'mTextWeiboIndicator'");
    target.mTextWeiboIndicator = finder.castView(view, R.id.text_weibo_indicator, "field 'mTextWeiboIndicator'");
    view = finder.findRequiredView(source, R.id.layout_friends, "field 'mLayoutFriends' and method 'viewFriendsPage'");
    target.mLayoutFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewFriendsPage();
      }
    });
    view = finder.findRequiredView(source, R.id.text_friends_count, "field 'mTextFriendsCount'");
    target.mTextFriendsCount = finder.castView(view, R.id.text_friends_count, "field 'mTextFriendsCount'");
    view = finder.findRequiredView(source, R.id.text_friends_indicator, "field 'mTextFriendsIndicator'");
    target.mTextFriendsIndicator = finder.castView(view, R.id.text_friends_indicator, "field 'mTextFriendsIndicator'");
    view = finder.findRequiredView(source, R.id.layout_followers, "field 'mLayoutFollowers' and method 'viewFollowersPage'");
    target.mLayoutFollowers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewFollowersPage();
      }
    });
    view = finder.findRequiredView(source, R.id.text_followers_count, "field 'mTextFollowersCount'");
    target.mTextFollowersCount = finder.castView(view, R.id.text_followers_count, "field 'mTextFollowersCount'");
    view = finder.findRequiredView(source, R.id.text_followers_indicator, "field 'mTextFollowersIndicator'");
    target.mTextFollowersIndicator = finder.castView(view, R.id.text_followers_indicator, "field 'mTextFollowersIndicator'");
  }

  /**
   * Clears all nine field references; the click listeners set in bind are not removed from the
   * views.
   */
  @Override public void unbind(T target) {
    target.mLayoutWeibo = null;
    target.mTextWeiboCount = null;
    target.mTextWeiboIndicator = null;
    target.mLayoutFriends = null;
    target.mTextFriendsCount = null;
    target.mTextFriendsIndicator = null;
    target.mLayoutFollowers = null;
    target.mTextFollowersCount = null;
    target.mTextFollowersIndicator = null;
  }
}
