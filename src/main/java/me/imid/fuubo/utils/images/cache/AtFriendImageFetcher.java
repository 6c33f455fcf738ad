/*
 * Fetches mention icons and, after each fetch, merges the bitmap with a mask image that the
 * constructor decodes once and reuses for every icon.
 */
package me.imid.fuubo.utils.images.cache;

import android.graphics.Bitmap;

import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.image.cache.worker.ImageFetcher;
import me.imid.fuubo.R;

public class AtFriendImageFetcher extends ImageFetcher {

    private Bitmap mIconMaskBitmap;

    public AtFriendImageFetcher() {

        mIconMaskBitmap = GeneralMemoryCache.decodeBitmap(mContext, R.drawable.mention_icon_mask);

    }

    @Override
    protected Bitmap editBitmap(Bitmap bitmap) {
        // Every fetched bitmap is merged with the same mIconMaskBitmap instance.
        return ImageUtils.mergeBitmap(bitmap, mIconMaskBitmap);
    }

}
