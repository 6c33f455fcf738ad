/*
 * Decodes ResourceImage requests from the app resources by resource id, with no sampling to a
 * requested size; other image types give null.
 */
package me.imid.common.utils.image.cache.worker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import me.imid.common.data.AppData;
import me.imid.common.utils.image.cache.imageType.BaseImage;
import me.imid.common.utils.image.cache.imageType.ResourceImage;

public class ResImageWorker extends ImageWorker{

    protected Bitmap processBitmap(BaseImage data) {
        if (!(data instanceof ResourceImage)) return null;
        ResourceImage image = (ResourceImage) data;

        return BitmapFactory.decodeResource(AppData.getResources(),
                image.getResId());

    }
}
