/*
 * Fetches HTTP images: processBitmap downloads the URL into the disk cache of the worker's
 * ImageCache, then decodes it at the image's requested size. The download goes to a temporary
 * path, and only a successful rename to the final path registers the file with the disk cache. The
 * constructor logs an error when there is no network, but it does not stop later fetches.
 */
package me.imid.common.utils.image.cache.worker;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.MyLog;
import me.imid.common.utils.NetworkUtils;
import me.imid.common.utils.file.Downloader;
import me.imid.common.utils.image.cache.ImageCache;
import me.imid.common.utils.image.cache.SimpleDiskLruCache;
import me.imid.common.utils.image.cache.imageType.BaseImage;
import me.imid.common.utils.image.cache.imageType.HttpImage;

public class ImageFetcher extends ImageWorker {
    public static final String HTTP_CACHE_DIR = "http";
    private static MyLog LOG = new MyLog(ImageFetcher.class);
    private static String TMP_SUFFIX = ".tmp";

    public ImageFetcher() {
        super();
        init();
    }

    private void init() {
        checkConnection();
    }

    private void checkConnection() {
        if (!NetworkUtils.hasNetwork()) {
            LOG.e("checkConnection - no connection found");
        }
    }

    @Override
    protected Bitmap processBitmap(BaseImage base) {
        // Only HttpImage requests with a valid URL are handled, and a disk cache is required
        // because the file is written into its directory.
        if (!(base instanceof HttpImage)) return null;
        HttpImage data = (HttpImage) base;
        if (!CommonUtils.isUrlValid(data.getUrl())) return null;

        final ImageCache cache = getImageCache();
        SimpleDiskLruCache dc = cache.getDiskCache();
        if (dc == null) return null;

        String file = dc.createFilePath(data.getDiskCacheKey());
        // Downloading to a ".tmp" sibling keeps a partial file away from the path the disk cache
        // reads.
        String tmpPath = Downloader.download(mContext, data.getUrl(),
                file + TMP_SUFFIX, data.getDownloadListener());

        if (tmpPath != null) {
            final File oldFile = new File(tmpPath);
            if (oldFile.exists()) {
                final File newFile = new File(file);
                if (oldFile.renameTo(newFile)) {
                    dc.put(data.getDiskCacheKey(), newFile);
                }
            }
        }

        // The decode runs even after a failed download, so an entry already cached under the same
        // key can still be returned.
        if (!TextUtils.isEmpty(file)) {
            return getImageCache().getBitmapFromDiskCache(data,
                    data.getWidth(), data.getHeight());
        }

        return null;
    }

}
