/*
 * Holds one static ImageFetcher for the whole process, set up in a static initializer with the
 * common cache at compress quality 100. loadImage lets callers put HTTP images into views without
 * building their own fetcher.
 */
package me.imid.fuubo.utils.images.cache;

import android.widget.ImageView;

import me.imid.common.utils.image.cache.ImageCache;
import me.imid.common.utils.image.cache.imageType.HttpImage;
import me.imid.common.utils.image.cache.worker.ImageFetcher;
import me.imid.common.utils.image.cache.worker.ImageWorker;

public class CommonImageWorker {

    private static ImageWorker sImageWorker;

    static {
        ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams(ImageCacheManager.CACHE_COMMON);
        imageCacheParams.compressQuality = 100;
        // If a cache named CACHE_COMMON is already registered, that instance is returned and these
        // params, including the quality, are not applied.
        ImageCache imageCache = ImageCacheManager.getImageCache(imageCacheParams);

        sImageWorker = new ImageFetcher();
        sImageWorker.setImageCache(imageCache);
    }

    public static void loadImage(HttpImage httpImage, ImageView imageView) {
        sImageWorker.loadImage(httpImage, imageView);
    }

}
