/*
 * Wires the editor fragment's layout to its fields and click handlers. bind looks up each required
 * view by id in the source and casts it into the matching field of the target. It then attaches a
 * debouncing listener that forwards taps to the target's handler method. The topic, at and emotion
 * buttons get only a listener, while the smiley picker and text box get only a field. unbind
 * clears the five stored fields so the target stops holding those views.
 */
package me.imid.fuubo.ui.fragment.weiboeditor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.MentionEditText;
import me.imid.fuubo.widget.SmileyPicker;

public class WeiboEditorFragment$$ViewBinder<T extends WeiboEditorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the description
    // string names the field and method in that error.
    view = finder.findRequiredView(source, R.id.btn_pic, "field 'mBtnPic' and method 'btn_pic'");
    target.mBtnPic = finder.castView(view, R.id.btn_pic, "field 'mBtnPic'");
    // DebouncingOnClickListener ignores clicks arriving right after one it has just handled, so a
    // quick double tap does not run btn_pic twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btn_pic();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_del, "field 'mBtnDel' and method 'btn_del'");
    target.mBtnDel = finder.castView(view, R.id.btn_del, "field 'mBtnDel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btn_del();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_time, "field 'mBtnTime' and method 'btn_time'");
    target.mBtnTime = finder.castView(view, R.id.btn_time, "field 'mBtnTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btn_time();
        }
      });
    view = finder.findRequiredView(source, R.id.smiley_picker, "field 'mSmileyPicker'");
    target.mSmileyPicker = finder.castView(view, R.id.smiley_picker, "field 'mSmileyPicker'");
    view = finder.findRequiredView(source, R.id.edit_weibo, "field 'mEditWeibo'");
    target.mEditWeibo = finder.castView(view, R.id.edit_weibo, "field 'mEditWeibo'");
    // These three buttons are looked up only to attach listeners, so no view is stored and unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_topic, "method 'btn_topic'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btn_topic();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_at, "method 'btn_at'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btn_at();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_emotion, "method 'btn_emotion'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btn_emotion();
        }
      });
  }

  /**
   * Clears exactly the five fields bind set; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mBtnPic = null;
    target.mBtnDel = null;
    target.mBtnTime = null;
    target.mSmileyPicker = null;
    target.mEditWeibo = null;
  }
}
