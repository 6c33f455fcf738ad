/*
 * Wires the views of an inflated user detail header into the controller's fields and attaches its
 * click handlers; unbind clears those fields again. bind looks up each required view by id inside
 * source, casts it to the field's declared type and stores it on target. Three views also get
 * debounced click listeners that call target's viewBlog, switchFollow and atHim. The quoted
 * strings only describe the field or method in the error that ButterKnife raises when a view is
 * missing or has the wrong type.
 */
package me.imid.fuubo.ui.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;

public class UserInfoDetailHeaderController$$ViewBinder<T extends UserInfoDetailHeaderController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_avatar, "field 'mAvatarImageView'");
    target.mAvatarImageView = finder.castView(view, R.id.image_avatar, "field 'mAvatarImageView'");
    view = finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextName = finder.castView(view, R.id.text_name, "field 'mTextName'");
    view = finder.findRequiredView(source, R.id.text_location, "field 'mLocationText'");
    target.mLocationText = finder.castView(view, R.id.text_location, "field 'mLocationText'");
    // One lookup of text_blog serves both the mBlogText field and the click listener, which is why
    // the description names both uses.
    view = finder.findRequiredView(source, R.id.text_blog, "field 'mBlogText' and method 'viewBlog'");
    target.mBlogText = finder.castView(view, R.id.text_blog, "field 'mBlogText'");
    // The debouncing listener drops a tap that arrives before the previous tap has been handled,
    // so a quick double tap calls viewBlog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.viewBlog();
      }
    });
    view = finder.findRequiredView(source, R.id.text_description, "field 'mDescriptionText'");
    target.mDescriptionText = finder.castView(view, R.id.text_description, "field 'mDescriptionText'");
    view = finder.findRequiredView(source, R.id.text_verified_reason, "field 'mVerifiedReason'");
    target.mVerifiedReason = finder.castView(view, R.id.text_verified_reason, "field 'mVerifiedReason'");
    view = finder.findRequiredView(source, R.id.text_gender, "field 'mTextGender'");
    target.mTextGender = finder.castView(view, R.id.text_gender, "field 'mTextGender'");
    view = finder.findRequiredView(source, R.id.layout_btns, "field 'mLayoutBtns'");
    // mLayoutBtns is a plain View field, so no cast is needed.
    target.mLayoutBtns = view;
    view = finder.findRequiredView(source, R.id.text_follow, "field 'mFollowText' and method 'switchFollow'");
    target.mFollowText = finder.castView(view, R.id.text_follow, "field 'mFollowText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchFollow();
      }
    });
    // btn_at has no field on the controller; the view is looked up only to attach the listener.
    view = finder.findRequiredView(source, R.id.btn_at, "method 'atHim'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.atHim();
      }
    });
  }

  /**
   * Only the field references set in bind are cleared; nothing here removes the click listeners
   * from the views.
   */
  @Override public void unbind(T target) {
    target.mAvatarImageView = null;
    target.mTextName = null;
    target.mLocationText = null;
    target.mBlogText = null;
    target.mDescriptionText = null;
    target.mVerifiedReason = null;
    target.mTextGender = null;
    target.mLayoutBtns = null;
    target.mFollowText = null;
  }
}
