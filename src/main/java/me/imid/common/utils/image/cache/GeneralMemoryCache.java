/*
 * Supplies one process-wide BitmapLruCache sized from the app's memory class. Whenever the cache
 * drops or replaces an entry, entryRemoved keeps the outgoing bitmap in a static set of soft
 * references, as long as the bitmap is non-null and not recycled. Each addition first prunes
 * references the GC has already cleared, so the set does not fill up with empty wrappers. Callers
 * reach the cache only through getGeneralMemoryCache.
 */
package me.imid.common.utils.image.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;

import me.imid.common.data.AppData;

public class GeneralMemoryCache {
    /**
     * Cache size set to 1/4 of app's available memory
     */
    private static final int CACHE_SIZE = 1024 * 1024 *
            CacheUtils.getMemoryClass(AppData.getContext()) / 4;

    private static BitmapLruCache mGeneralMemoryCache =
            new BitmapLruCache(CACHE_SIZE) {
                @Override
                protected void entryRemoved(boolean evicted, String key
                        , Bitmap oldValue, Bitmap newValue) {
                    // Recycled bitmaps can no longer be reused, so only live, non-null bitmaps are
                    // kept.
                    if (oldValue != null && !oldValue.isRecycled()) {
                        // Pruning and adding lock the shared set so that removals triggered from
                        // different threads cannot interleave on the iterator.
                        synchronized (sReusableBitmapSet) {
                            // Drop references whose bitmaps the GC has already reclaimed.
                            Iterator<SoftReference<Bitmap>> iterator =
                                    sReusableBitmapSet.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().get() == null) {
                                    iterator.remove();
                                }
                            }
                            // A soft reference lets the GC reclaim the bitmap under memory
                            // pressure; the next prune then removes the empty wrapper.
                            sReusableBitmapSet.add(new SoftReference<Bitmap>(
                                    oldValue));
                        }
                    }
                }
            };

    private static final HashSet<SoftReference<Bitmap>> sReusableBitmapSet =
            new HashSet<>();

    public static BitmapLruCache getGeneralMemoryCache() {
        return mGeneralMemoryCache;
    }
}
