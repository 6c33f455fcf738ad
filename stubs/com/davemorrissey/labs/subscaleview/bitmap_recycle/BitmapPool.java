/*
 * Stand-in for com.davemorrissey.labs.subscaleview.bitmap_recycle.BitmapPool of the modified
 * subsampling-scale-image-view the app was built with (not in the served 3.10.0): the pool an app
 * registers through ConfigurationFactory, with the two members ImageViewerFragment implements.
 */
package com.davemorrissey.labs.subscaleview.bitmap_recycle;

import android.graphics.Bitmap;

public interface BitmapPool {

    /**
     * A bitmap of this size and config to decode into.
     */
    Bitmap get(int w, int h, Bitmap.Config config);

    /**
     * Offers a bitmap no longer shown; false when the pool did not take it.
     */
    boolean put(Bitmap bitmap);
}
