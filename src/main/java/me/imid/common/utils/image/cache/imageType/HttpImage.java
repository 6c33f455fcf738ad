/*
 * Identifies a remote image by URL and target size. The disk key comes from the URL alone, and the
 * memory key adds the size, so one downloaded file can back several bitmaps of different sizes in
 * memory. An optional DownloadListener travels with the request.
 */
package me.imid.common.utils.image.cache.imageType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.imid.common.utils.file.DownloadListener;

public class HttpImage implements BaseImage{
    private String mUrl = "";
    private String mMemCacheKey;
    private String mDiskKey;
    private int width = 0;
    private int height = 0;
    protected DownloadListener mDownloadListener;

    public HttpImage(String url, int width, int height) {
        mUrl = url;
        this.width = width;
        this.height = height;
        mDiskKey = generateDiskKey(mUrl);
        // For example, a 100 by 80 request gets the disk key followed by "#width100height80".
        mMemCacheKey = mDiskKey + "#width" + String.valueOf(width) + "height" + String.valueOf(height);
    }

    public HttpImage(String url, int width, int height, DownloadListener listener) {
        this(url, width, height);
        mDownloadListener = listener;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.mDownloadListener = listener;
    }

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    private static String generateDiskKey(String url) {
        String cacheKey = "";
        if (url == null) {
            return cacheKey;
        }
        try {
            cacheKey = URLEncoder.encode(url.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cacheKey;
    }

    public String getMemCacheKey() {
        return mMemCacheKey;
    }
    @Override
    public String getDiskCacheKey() {
        return mDiskKey;
    }

    public String getUrl() {
        return mUrl;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only the URL is compared, so requests for the same URL at different sizes are equal.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof HttpImage))
            return false;
        if (mUrl == null) {
           return false;
        } else {
            return mUrl.equals(((HttpImage) o).getUrl());
        }
    }
}
