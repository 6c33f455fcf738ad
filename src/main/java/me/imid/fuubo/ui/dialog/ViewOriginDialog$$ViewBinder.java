/*
 * Binds the dialog's four views by id onto its fields through the finder, which fails if a
 * required view is missing, and sends clicks on the know view to the dialog's know method. unbind
 * clears those same four fields, so the dialog holds no view references afterward.
 */
package me.imid.fuubo.ui.dialog;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.LinkScaleTextView;

public class ViewOriginDialog$$ViewBinder<T extends ViewOriginDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_origin, "field 'mTextOrigin'");
    target.mTextOrigin = finder.castView(view, R.id.text_origin, "field 'mTextOrigin'");
    view = finder.findRequiredView(source, R.id.text_retweet, "field 'mTextRetweet'");
    target.mTextRetweet = finder.castView(view, R.id.text_retweet, "field 'mTextRetweet'");
    view = finder.findRequiredView(source, R.id.retweet_layout, "field 'mRetweetLayout'");
    target.mRetweetLayout = finder.castView(view, R.id.retweet_layout, "field 'mRetweetLayout'");
    // The know view is looked up once and serves both the field and the click listener, so its
    // lookup message names both bindings.
    view = finder.findRequiredView(source, R.id.know, "field 'mKnow' and method 'know'");
    target.mKnow = finder.castView(view, R.id.know, "field 'mKnow'");
    // The debouncing listener drops a second click that comes right after the first, so a quick
    // double tap calls know only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.know();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTextOrigin = null;
    target.mTextRetweet = null;
    target.mRetweetLayout = null;
    target.mKnow = null;
  }
}
