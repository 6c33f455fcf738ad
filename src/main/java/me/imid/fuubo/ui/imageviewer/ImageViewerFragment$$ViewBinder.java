/*
 * Copies the three views of the image viewer layout into the fragment's fields and clears them
 * again. bind looks up each id as a required view and casts it to the field's declared type.
 * unbind sets the same three fields back to null.
 */
package me.imid.fuubo.ui.imageviewer;

import android.view.View;

import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.imageviewer.gif.FuuboGifImageView;
import me.imid.fuubo.ui.imageviewer.scaleimage.FuuboScaleImageView;

public class ImageViewerFragment$$ViewBinder<T extends me.imid.fuubo.ui.imageviewer.ImageViewerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field in the error raised when the id is missing
    // from the inflated layout or the view has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = (NumberProgressBar) finder.castView(view, R.id.progressBar, "field 'mLoadingProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.scale_image_view, "field 'mScaleView'");
    target.mScaleView = (FuuboScaleImageView) finder.castView(view, R.id.scale_image_view, "field 'mScaleView'");
    view = (View) finder.findRequiredView(source, R.id.gif_view, "field 'mGifView'");
    target.mGifView = (FuuboGifImageView) finder.castView(view, R.id.gif_view, "field 'mGifView'");
  }

  @Override public void unbind(T target) {
    target.mLoadingProgressBar = null;
    target.mScaleView = null;
    target.mGifView = null;
  }
}
