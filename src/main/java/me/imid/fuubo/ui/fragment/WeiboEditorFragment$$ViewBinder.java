/*
 * Connects WeiboEditorFragment to its inflated layout: bind looks up each view by id in source,
 * stores typed views in the fragment's fields and attaches click handlers that call back into the
 * fragment, while unbind nulls those fields again. The quoted strings name the field or method
 * each lookup serves and are used in the error ButterKnife raises when a required view is absent
 * or has the wrong type.
 */
package me.imid.fuubo.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.SmileyPicker;

/**
 * T is bounded by the fragment type so subclasses of WeiboEditorFragment can use this binder;
 * every field written here is assigned directly, so it must stay reachable from this package.
 */
public class WeiboEditorFragment$$ViewBinder<T extends WeiboEditorFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for all lookups; each result is stored in its field, or
   * given its listener, before the next lookup overwrites it. target is final so the anonymous
   * listeners can capture it and call the fragment later.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_origin_status, "field 'mLayoutOriginStatus'");
    target.mLayoutOriginStatus = view;
    view = finder.findRequiredView(source, R.id.text_origin_status, "field 'mViewOriginBtn' and method 'showOriginStatus'");
    target.mViewOriginBtn = finder.<TextView>castView(view, R.id.text_origin_status, "field 'mViewOriginBtn'");
    // DebouncingOnClickListener drops a click that arrives while a previous one is still pending,
    // so a quick double tap does not run showOriginStatus twice; the listener goes on the same
    // view just stored in mViewOriginBtn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showOriginStatus();
      }
    });
    view = finder.findRequiredView(source, R.id.image_pic_preview, "field 'mPicPreView' and method 'previewPic'");
    target.mPicPreView = finder.<ImageView>castView(view, R.id.image_pic_preview, "field 'mPicPreView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.previewPic();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_image_pic_preview, "field 'mLayoutPicPre'");
    target.mLayoutPicPre = view;
    // The edit text gets no click binding here; its text watcher and other listeners are attached
    // by the fragment's initViews after bind returns.
    view = finder.findRequiredView(source, R.id.edit_weibo, "field 'mWeiboEditText'");
    target.mWeiboEditText = finder.<EditText>castView(view, R.id.edit_weibo, "field 'mWeiboEditText'");
    // This view serves both a field and a method: mBtnTaskTime shows the task time text, and a tap
    // calls btn_time.
    view = finder.findRequiredView(source, R.id.btn_time, "field 'mBtnTaskTime' and method 'btn_time'");
    target.mBtnTaskTime = finder.<TextView>castView(view, R.id.btn_time, "field 'mBtnTaskTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn_time();
      }
    });
    // The castView calls fail when the view at the id is not of the requested class, so the layout
    // must use SmileyPicker for smiley_picker.
    view = finder.findRequiredView(source, R.id.smiley_picker, "field 'mSmileyPicker'");
    target.mSmileyPicker = finder.<SmileyPicker>castView(view, R.id.smiley_picker, "field 'mSmileyPicker'");
    view = finder.findRequiredView(source, R.id.layout_smileypicker, "field 'mBottomBar'");
    target.mBottomBar = view;
    view = finder.findRequiredView(source, R.id.text_limit, "field 'mTextLimit'");
    target.mTextLimit = finder.<TextView>castView(view, R.id.text_limit, "field 'mTextLimit'");
    view = finder.findRequiredView(source, R.id.switcher, "field 'mSwitcher' and method 'switcher'");
    target.mSwitcher = finder.<ImageView>castView(view, R.id.switcher, "field 'mSwitcher'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switcher();
      }
    });
    view = finder.findRequiredView(source, R.id.switcher_text, "field 'mSwitcherText'");
    target.mSwitcherText = finder.<TextView>castView(view, R.id.switcher_text, "field 'mSwitcherText'");
    view = finder.findRequiredView(source, R.id.divider_origin_status, "field 'mDivider'");
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.image_pic_editor, "field 'mPicEditor'");
    target.mPicEditor = finder.<LinearLayout>castView(view, R.id.image_pic_editor, "field 'mPicEditor'");
    view = finder.findRequiredView(source, R.id.layout_image_pic_editor, "field 'mLayoutPicEditor'");
    target.mLayoutPicEditor = finder.<FrameLayout>castView(view, R.id.layout_image_pic_editor, "field 'mLayoutPicEditor'");
    view = finder.findRequiredView(source, R.id.image_pic_hint, "field 'mHintView'");
    target.mHintView = finder.<TextView>castView(view, R.id.image_pic_hint, "field 'mHintView'");
    view = finder.findRequiredView(source, R.id.image_pic_change, "field 'mChangeView' and method 'changePic'");
    target.mChangeView = finder.<ImageView>castView(view, R.id.image_pic_change, "field 'mChangeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changePic();
      }
    });
    view = finder.findRequiredView(source, R.id.image_pic_rotate, "field 'mRotateView' and method 'rotatePic'");
    target.mRotateView = finder.<ImageView>castView(view, R.id.image_pic_rotate, "field 'mRotateView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rotatePic();
      }
    });
    view = finder.findRequiredView(source, R.id.image_pic_del, "field 'mDelView' and method 'delPic'");
    target.mDelView = finder.<ImageView>castView(view, R.id.image_pic_del, "field 'mDelView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delPic();
      }
    });
    // The last four lookups serve click handlers alone: these buttons have no field in the
    // fragment, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_pic, "method 'btn_pic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn_pic();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_topic, "method 'btn_topic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn_topic();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_at, "method 'btn_at'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn_at();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_emotion, "method 'btn_emotion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btn_emotion();
      }
    });
  }

  /**
   * Clears exactly the eighteen fields that bind assigns, so the fragment stops referring to the
   * views; the click listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mLayoutOriginStatus = null;
    target.mViewOriginBtn = null;
    target.mPicPreView = null;
    target.mLayoutPicPre = null;
    target.mWeiboEditText = null;
    target.mBtnTaskTime = null;
    target.mSmileyPicker = null;
    target.mBottomBar = null;
    target.mTextLimit = null;
    target.mSwitcher = null;
    target.mSwitcherText = null;
    target.mDivider = null;
    target.mPicEditor = null;
    target.mLayoutPicEditor = null;
    target.mHintView = null;
    target.mChangeView = null;
    target.mRotateView = null;
    target.mDelView = null;
  }
}
