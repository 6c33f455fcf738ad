/*
 * Decodes LocalImage requests from their file, sampled toward the requested width and height;
 * other image types and missing files give null.
 */
package me.imid.common.utils.image.cache.worker;

import android.graphics.Bitmap;

import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.imageType.BaseImage;
import me.imid.common.utils.image.cache.imageType.LocalImage;

public class LocalImageWorker extends ImageWorker{


    protected Bitmap processBitmap(BaseImage data) {
        if (!(data instanceof LocalImage)) return null;
        LocalImage localImage = (LocalImage) data;
        if (!localImage.exists()) return null;

        return ImageUtils.decodeSampledBitmapFromFile(localImage.getPath(),
                localImage.getWidth(), localImage.getHeight());
    }
}
