/*
 * Attaches DrawerFragment's views and click handlers to the fragment. bind looks up each view by
 * resource id in source through the Finder, casts it where the field type is narrower than View,
 * stores it on target, and attaches listeners that forward to target's methods. unbind clears the
 * same thirteen view fields, so the fragment no longer holds references to them. bind must run
 * before any fragment code reads those fields; DrawerFragment.initView does this through
 * ButterKnife.bind.
 */
package me.imid.fuubo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.imid.fuubo.R;

/**
 * T is bounded by DrawerFragment, so this binder also accepts subclasses. Fields are written
 * directly, so they must stay non-private and in this package.
 */
public class DrawerFragment$$ViewBinder<T extends DrawerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, which fails with the quoted description when the id is
   * missing from the view tree, so the layout must contain each id below. One local view variable
   * is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_header, "field 'mHeader'");
    target.mHeader = view;
    // image_avatar gets a field and two handlers. A debounced click opens user info. A long click
    // returns deleteCurrentUser's result, and true marks the press as consumed.
    view = finder.findRequiredView(source, R.id.image_avatar, "field 'mImageAvatar', method 'startUserInfo', and method 'deleteCurrentUser'");
    // castView checks the found view against the field's type, ImageView here, and reports the
    // description if the cast does not fit.
    target.mImageAvatar = finder.castView(view, R.id.image_avatar, "field 'mImageAvatar'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first one's
    // dispatch has finished, so a double tap starts only one screen.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startUserInfo();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.deleteCurrentUser();
        }
      });
    view = finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextName = finder.castView(view, R.id.text_name, "field 'mTextName'");
    view = finder.findRequiredView(source, R.id.drop, "field 'mDrop'");
    target.mDrop = finder.castView(view, R.id.drop, "field 'mDrop'");
    view = finder.findRequiredView(source, R.id.group_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.group_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layout_multiuser_list, "field 'mLayoutAddUser'");
    target.mLayoutAddUser = finder.castView(view, R.id.layout_multiuser_list, "field 'mLayoutAddUser'");
    view = finder.findRequiredView(source, R.id.drawer_content, "field 'mDrawerContent'");
    // mHeader and mDrawerContent are declared as plain View, so the found view is stored without
    // castView.
    target.mDrawerContent = view;
    view = finder.findRequiredView(source, R.id.user_listview, "field 'mUserListView'");
    target.mUserListView = finder.castView(view, R.id.user_listview, "field 'mUserListView'");
    view = finder.findRequiredView(source, R.id.sidebar_fav, "field 'mSidebarFav'");
    target.mSidebarFav = finder.castView(view, R.id.sidebar_fav, "field 'mSidebarFav'");
    view = finder.findRequiredView(source, R.id.sidebar_draft, "field 'mSidebarDraft'");
    target.mSidebarDraft = finder.castView(view, R.id.sidebar_draft, "field 'mSidebarDraft'");
    view = finder.findRequiredView(source, R.id.sidebar_search, "field 'mSidebarSearch'");
    target.mSidebarSearch = finder.castView(view, R.id.sidebar_search, "field 'mSidebarSearch'");
    view = finder.findRequiredView(source, R.id.sidebar_setting, "field 'mSidebarSetting'");
    target.mSidebarSetting = finder.castView(view, R.id.sidebar_setting, "field 'mSidebarSetting'");
    // The nightly switch is kept as a plain View. Its selected state is set by the fragment, and
    // its click toggles the theme.
    view = finder.findRequiredView(source, R.id.nightly_switch, "field 'mNightlySwitch' and method 'switchNightly'");
    target.mNightlySwitch = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchNightly();
        }
      });
    // The next six ids are bound only for their click handlers. No field keeps them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.layout_sidebar_fav, "method 'startFav'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startFav();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_sidebar_draft, "method 'startDraft'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startDraft();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_sidebar_search, "method 'startSearch'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_sidebar_setting, "method 'startSetting'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startSetting();
        }
      });
    view = finder.findRequiredView(source, R.id.layout_adduser, "method 'switchUser'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchUser();
        }
      });
    view = finder.findRequiredView(source, R.id.add_user, "method 'addUser'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addUser();
        }
      });
  }

  /**
   * Nulls every field bind set. The listeners attached in bind are left on their views.
   */
  @Override public void unbind(T target) {
    target.mHeader = null;
    target.mImageAvatar = null;
    target.mTextName = null;
    target.mDrop = null;
    target.mListView = null;
    target.mLayoutAddUser = null;
    target.mDrawerContent = null;
    target.mUserListView = null;
    target.mSidebarFav = null;
    target.mSidebarDraft = null;
    target.mSidebarSearch = null;
    target.mSidebarSetting = null;
    target.mNightlySwitch = null;
  }
}
