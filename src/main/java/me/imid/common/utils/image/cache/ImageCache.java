/*
 * Keeps decoded bitmaps in two optional layers, a memory LRU cache and a disk cache, both set up
 * once in init from an ImageCacheParams. Either field stays null when its layer is disabled or
 * cannot be opened, and the add and get methods skip that layer. addBitmapToCache writes to both
 * layers. Readers try getBitmapFromMemCache first and fall back to getBitmapFromDiskCache, which
 * decodes the file at a requested size. Keys come from the BaseImage, so the memory and disk
 * entries for one image may use different keys.
 */
package me.imid.common.utils.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

import me.imid.common.data.AppData;
import me.imid.common.utils.MyLog;
import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.imageType.BaseImage;

public class ImageCache {
    /**
     * 1024 * 1024 * 5 = 5,242,880 for memory and 10,485,760 for disk; the memory figure is used
     * only when a private BitmapLruCache is built.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;
    private static final int DEFAULT_DISK_CACHE_ITEM_SIZE = -1;
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT =
            Bitmap.CompressFormat.JPEG;
    private static final int DEFAULT_COMPRESS_QUALITY  = 100;

    private static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
    private static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
    private static final boolean DEFAULT_CLEAR_DISK_CACHE_ON_START = false;

    private static final MyLog LOG = new MyLog(ImageCache.class);


    private BitmapLruCache mMemoryCache;
    private SimpleDiskLruCache mDiskCache;

    public ImageCache(ImageCacheParams cacheParams) {
        init(cacheParams);
    }

    public ImageCache(String uniqueName) {
        init(new ImageCacheParams(uniqueName));
    }

    public SimpleDiskLruCache getDiskCache() {
        return mDiskCache;
    }

    private void init(ImageCacheParams cacheParams) {

        // The disk layer is set up only when it is enabled and a cache directory was resolved; a
        // failed openCache leaves mDiskCache null, so compress params and clearing are skipped.
        final Context context = AppData.getContext();
        final File diskCacheDir = SimpleDiskLruCache.getDiskCacheDir(context
                , cacheParams.uniqueName);
        if (cacheParams.diskCacheEnabled && diskCacheDir != null) {
            mDiskCache = SimpleDiskLruCache.openCache(context, diskCacheDir,
                    cacheParams.diskCacheItemSize, cacheParams.diskCacheSize);
            if (mDiskCache != null) {
                mDiskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
            }


            if (cacheParams.clearDiskCacheOnStart && mDiskCache != null) {
                mDiskCache.clearCache();
            }
        }

        if (cacheParams.memoryCacheEnabled) {
            // With the default true, memCacheSize is ignored and the general memory cache is used
            // instead of a new LRU.
            if (cacheParams.useGeneralMemoryCache) {
                mMemoryCache = GeneralMemoryCache.getGeneralMemoryCache();
            } else {
                mMemoryCache = new BitmapLruCache(cacheParams.memCacheSize);
            }
        }

    }

    public void addBitmapToCache(BaseImage image, Bitmap bitmap) {
        if (image == null || bitmap == null) {
            return;
        }
        addBitmapToMemoryCache(image, bitmap);
        addBitmapToDiskCache(image, bitmap);
    }

    public void addBitmapToDiskCache(BaseImage image, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (mDiskCache != null) {
            LOG.d("add bitmap to diskCache key:" + image.getDiskCacheKey());
            mDiskCache.put(image.getDiskCacheKey(), bitmap);
        }
    }

    public void addBitmapToMemoryCache(BaseImage image, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Unlike addBitmapToDiskCache, this reads the image key before the null-cache check, so
        // image must not be null.
        String key = image.getMemCacheKey();
        if (mMemoryCache != null) {
            // Stores only when the key is absent, so an existing bitmap under the same key is
            // kept, not replaced.
            if (mMemoryCache.get(key) == null) {
                mMemoryCache.put(key, bitmap);
            }
        }
    }

    public Bitmap getBitmapFromMemCache(BaseImage key) {
        String memCacheKey = key.getMemCacheKey();

        if (mMemoryCache != null && memCacheKey != null) {
            Bitmap memBitmap = mMemoryCache.get(memCacheKey);
            if (memBitmap != null) {
                return memBitmap;
            }
        }

        return null;
    }

    public Bitmap getBitmapFromDiskCache(BaseImage image, int reqWidth, int reqHeight) {
        if (mDiskCache != null) {
            LOG.d("get bitmap from diskCache key:" + image.getDiskCacheKey());
            // Each call decodes from what the disk cache returns for the key, sampled toward
            // reqWidth and reqHeight; the result is not put into the memory layer here.
            return ImageUtils.decodeSampledBitmapFromFile(mDiskCache.get(image.getDiskCacheKey()),
                    reqWidth, reqHeight);
        } else {
            return null;
        }
    }


    public void clearMemoryCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Expects both layers to exist, since neither field is null-checked here.
     */
    public void clearCaches() {
        mDiskCache.clearCache();
        mMemoryCache.evictAll();
    }

    public static class ImageCacheParams {
        public String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public int diskCacheItemSize = DEFAULT_DISK_CACHE_ITEM_SIZE;
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        public int compressQuality = DEFAULT_COMPRESS_QUALITY;
        public boolean memoryCacheEnabled = DEFAULT_MEM_CACHE_ENABLED;
        public boolean diskCacheEnabled = DEFAULT_DISK_CACHE_ENABLED;
        public boolean clearDiskCacheOnStart = DEFAULT_CLEAR_DISK_CACHE_ON_START;
        /**
         * When true, init ignores memCacheSize and takes the general memory cache.
         */
        public boolean useGeneralMemoryCache = true;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    /**
     * Each entry is weighed with ImageUtils.getBitmapSize, so maxSize bounds the summed bitmap
     * sizes rather than the entry count.
     */
    public static class BitmapLruCache extends LruCache<String, Bitmap> {
        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return ImageUtils.getBitmapSize(bitmap);
        }
    }

}
