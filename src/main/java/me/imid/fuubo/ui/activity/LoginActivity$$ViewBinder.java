/*
 * Binds the login screen's views onto LoginActivity's fields through ButterKnife and clears them
 * again. bind looks up each required view by id in the source, casts it to the field's type and
 * stores it. The floating button also gets a debounced click listener that calls startOauth.
 * unbind drops all four view references.
 */
package me.imid.fuubo.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.WaveSpreadView;

public class LoginActivity$$ViewBinder<T extends me.imid.fuubo.ui.activity.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when the layout lacks the id, so a renamed
   * id or field must be changed here and in the layout together.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.text_loading, "field 'mTextLoading'");
      target.mTextLoading = finder.castView(view, R.id.text_loading, "field 'mTextLoading'");
      view = finder.findRequiredView(source, R.id.wavespreadview, "field 'mWaveSpreadView'");
      target.mWaveSpreadView = finder.castView(view, R.id.wavespreadview, "field 'mWaveSpreadView'");
      view = finder.findRequiredView(source, R.id.fap, "field 'mFap' and method 'startOauth'");
      target.mFap = finder.castView(view, R.id.fap, "field 'mFap'");
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.startOauth();
          }
        });
      view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
      target.mContainer = finder.castView(view, R.id.container, "field 'mContainer'");
  }

  @Override public void unbind(T target) {
    target.mTextLoading = null;
    target.mWaveSpreadView = null;
    target.mFap = null;
    target.mContainer = null;
  }
}
