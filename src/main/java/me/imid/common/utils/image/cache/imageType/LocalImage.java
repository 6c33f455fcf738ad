/*
 * Identifies an image file on the device at a requested size. Both keys include the size; the
 * memory key uses the full path and the disk key only the file name.
 */
package me.imid.common.utils.image.cache.imageType;

import java.io.File;

public class LocalImage implements BaseImage{
    private File mFile;
    private int mWidth = 0;
    private int mHeight = 0;

    public LocalImage(File file, int width, int height) {
        this.mFile = file;
        this.mWidth = width;
        this.mHeight = height;
    }

    public boolean exists() {
        return mFile.exists();
    }

    public String getMemCacheKey() {
        return mFile.getPath() + "#width" + String.valueOf(mWidth) + "height" + String.valueOf(mHeight);
    }

    public String getDiskCacheKey() {
        // Each of . : / , % ? & = becomes '+', then runs of '+' collapse to one; "a..b.png" at 50
        // by 50 gives "a+b+png#width50height50".
        return mFile.getName().replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+") + "#width" + String.valueOf(mWidth) + "height" + String.valueOf(mHeight);
    }

    public String getPath() {
        return mFile.getPath();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof LocalImage))
            return false;
        return mFile.getPath().equals(((LocalImage) o).getPath());
    }
}
