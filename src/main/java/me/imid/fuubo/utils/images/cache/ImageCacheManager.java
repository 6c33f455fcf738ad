/*
 * Keeps one ImageCache per unique name in a static map and creates it on first request, so every
 * caller using the same name shares it. The static block gives disk cache sizes to the thumbnail,
 * avatar and medium-image params; plain string names get ImageCache's own defaults. clearCacheMap
 * empties each memory cache and drops all entries, so later calls build new caches.
 */
package me.imid.fuubo.utils.images.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.imid.common.utils.image.cache.ImageCache;

public class ImageCacheManager {

    public static String CACHE_COMMON = "cache_common";

    public static ImageCache.ImageCacheParams CACHE_WEIBO_THUMBNAIL_PARAMS = new ImageCache.ImageCacheParams("cache_weibo_thumbnail");

    public static ImageCache.ImageCacheParams CACHE_WEIBO_BMIDDLE_PARAMS = new ImageCache.ImageCacheParams("cache_weibo_bmiddle");

    public static ImageCache.ImageCacheParams CACHE_WEIBO_ORIGIN_PARAMS = new ImageCache.ImageCacheParams("cache_weibo_origin");

    public static String CACHE_DRAFTBOX = "cache_draftbox";

    public static ImageCache.ImageCacheParams CACHE_USER_AVATAR_PARAMS = new ImageCache.ImageCacheParams("cache_user_avatar");

    static {
        // 15 * 1024 * 1024 = 15,728,640 bytes (15 MB) for thumbnails and avatars and 20 MB for
        // medium images; the origin params keep their default size.
        CACHE_WEIBO_THUMBNAIL_PARAMS.diskCacheSize = 15 * 1024 * 1024;

        CACHE_USER_AVATAR_PARAMS.diskCacheSize = 15 * 1024 * 1024;

        CACHE_WEIBO_BMIDDLE_PARAMS.diskCacheSize = 20 * 1024 * 1024;
    }

    private static final Map<String, ImageCache> mImageCacheMap = new ConcurrentHashMap<String, ImageCache>();

    public static ImageCache getImageCache(String uniqueName) {
        // Get and put happen under one lock so that two threads asking for a new name at once
        // cannot create two caches; the concurrent map alone would not make this pair atomic.
        synchronized (mImageCacheMap) {
            ImageCache result = mImageCacheMap.get(uniqueName);
            if (result == null) {
                result = new ImageCache(uniqueName);
                mImageCacheMap.put(uniqueName, result);
            }
            return result;
        }
    }

    /**
     * Keyed by params.uniqueName: if a cache with that name already exists, even one made by the
     * string overload, these params are ignored.
     */
    public static ImageCache getImageCache(ImageCache.ImageCacheParams params) {
        synchronized (mImageCacheMap) {
            ImageCache result = mImageCacheMap.get(params.uniqueName);
            if (result == null) {
                result = new ImageCache(params);
                mImageCacheMap.put(params.uniqueName, result);
            }
            return result;
        }
    }

    public static void clearCacheMap() {
        for (Map.Entry<String, ImageCache> entry : mImageCacheMap.entrySet()) {
            ImageCache imageCache = entry.getValue();
            imageCache.clearMemoryCache();
        }
        mImageCacheMap.clear();
    }

    /**
     * Clear the disk cache specified.
     */
    public static void clearDiskCache(String uniqueName) {
        // Goes through getImageCache, so a name with no cache yet first gets a new cache with
        // default settings and then clears it.
        getImageCache(uniqueName).clearCaches();
    }

    /**
     * Clear the memory cache specified.
     */
    public static void clearMemoryCache(String uniqueName) {
        getImageCache(uniqueName).clearMemoryCache();
    }

}
