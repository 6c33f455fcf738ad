/*
 * Binds the fragment's image view and wave loading view from a layout source into its fields, and
 * clears both again on reset.
 */
package me.imid.fuubo.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.imid.fuubo.R;
import me.imid.fuubo.view.imageviewer.LargeImageViewTouch;
import me.imid.fuubo.widget.WaveLoadingView;

public class ViewImageFragment$$ViewInjector<T extends ViewImageFragment> implements ButterKnife.Injector<T> {

  /**
   * findRequiredView fails if the id is missing, naming the field given in the string, and
   * castView converts the view to each field's type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.waveloadingview, "field 'mWaveLoadingView'");
    target.mWaveLoadingView = finder.castView(view, R.id.waveloadingview, "field 'mWaveLoadingView'");
  }

  /**
   * Setting both fields to null drops the fragment's view references.
   */
  @Override public void reset(T target) {
    target.mImage = null;
    target.mWaveLoadingView = null;
  }

}
