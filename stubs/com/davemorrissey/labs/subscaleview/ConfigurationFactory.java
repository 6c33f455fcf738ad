/*
 * Stand-in for com.davemorrissey.labs.subscaleview.ConfigurationFactory of the modified
 * subsampling-scale-image-view the app was built with (not in the served 3.10.0): the app-wide
 * settings ImageViewerFragment registers, the executor for decoding and the bitmap pool. The
 * served view reads neither (it takes an executor per view and keeps no pool), so they are only
 * held here.
 */
package com.davemorrissey.labs.subscaleview;

import com.davemorrissey.labs.subscaleview.bitmap_recycle.BitmapPool;

import java.util.concurrent.Executor;

public final class ConfigurationFactory {

    private static Executor sAsyncTaskExecutor;
    private static BitmapPool sBitmapPool;

    private ConfigurationFactory() {
    }

    public static void registerAsyncTaskExecutor(Executor executor) {
        sAsyncTaskExecutor = executor;
    }

    public static void registerBitmapPoolImpl(BitmapPool bitmapPool) {
        sBitmapPool = bitmapPool;
    }
}
