/*
 * Extends HttpImage with a download status int and the ImageCache it was built with, so callers
 * can tell whether the image is already stored locally. Nothing here changes the status except
 * setStatus, so the status stays STATUS_INIT until a caller sets it.
 */
package me.imid.fuubo.utils.images.cache.imageType;

import java.io.File;

import me.imid.common.utils.file.DownloadListener;
import me.imid.common.utils.image.cache.ImageCache;
import me.imid.common.utils.image.cache.SimpleDiskLruCache;
import me.imid.common.utils.image.cache.imageType.HttpImage;
import me.imid.fuubo.utils.SavePathManager;

public class StatusHttpImage extends HttpImage{
	public static final int STATUS_INIT          = 0;
	public static final int STATUS_DOWNLOADING   = 1;
	public static final int STATUS_DOWNLOAD_FAILED = 2;
	public static final int STATUS_CACHED        = 3;

	private ImageCache          mImageCache;
	private int mStatus = STATUS_INIT;

	public StatusHttpImage(String url, int posX, int posY, DownloadListener listener,
						   ImageCache cache) {
		super(url, posX, posY, listener);
		mImageCache = cache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public int getStatus() {
		return mStatus;
	}

	public boolean isDownloading() {
		return mStatus == STATUS_DOWNLOADING;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	/**
	 * Returns null when the ImageCache has no disk cache; otherwise returns the disk cache's
	 * result for this image's key.
	 */
	public String getCachedPath() {
		SimpleDiskLruCache diskCache = mImageCache.getDiskCache();
		return diskCache == null? null : diskCache.get(getDiskCacheKey());
	}

	public boolean cacheExists() {

		// The saved-download file is checked first; the disk cache is looked at only when that
		// file is absent.
		String path = SavePathManager.getDownloadImageFilePath(getDiskCacheKey());
		return (new File(path)).exists() || getCachedPath() != null;
	}

}
