/*
 * Describes an image by its two cache keys and target size.
 */
package me.imid.common.utils.image.cache.imageType;

public interface BaseImage {
    public String getMemCacheKey();

    public String getDiskCacheKey();

    public int getWidth();

    public int getHeight();
}
