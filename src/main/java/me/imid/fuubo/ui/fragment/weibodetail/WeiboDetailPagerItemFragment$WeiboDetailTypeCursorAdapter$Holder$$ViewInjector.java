/*
 * Binds a message row holder to its layout by looking up each view id in the source and assigning
 * it to the matching holder field. Clicks on the avatar and on the row root call the holder's
 * viewUser and holderClicked. inject must run before any holder field is read, and reset later
 * clears the view fields.
 */
package me.imid.fuubo.ui.fragment.weibodetail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.AvatarImageView;

public class WeiboDetailPagerItemFragment$WeiboDetailTypeCursorAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WeiboDetailPagerItemFragment.WeiboDetailTypeCursorAdapter.Holder target, Object source) {
    View view;
    // The description names the field and method that depend on this id, so a missing id can be
    // reported against them.
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'user_avatar' and method 'viewUser'");
    target.user_avatar = (AvatarImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.viewUser();
        }
      });
    view = finder.findRequiredView(source, R.id.text_message, "field 'text_message'");
    target.text_message = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'user_name'");
    target.user_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_from, "field 'text_from'");
    target.text_from = (TextView) view;
    // The row root is wired only for clicks and is kept in no field, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.holder, "method 'holderClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.holderClicked();
        }
      });
  }

  /**
   * Only the four view fields are nulled; the click listeners stay attached to their views.
   */
  public static void reset(WeiboDetailPagerItemFragment.WeiboDetailTypeCursorAdapter.Holder target) {
    target.user_avatar = null;
    target.text_message = null;
    target.user_name = null;
    target.text_from = null;
  }
}
