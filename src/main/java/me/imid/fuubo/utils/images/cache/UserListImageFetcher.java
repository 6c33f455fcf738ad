/*
 * Fetches user-list icons with fade-in turned off: each bitmap is cut to shape by an alpha mask,
 * then a frame is merged on top. The mask and the frame are decoded once in the constructor.
 */
package me.imid.fuubo.utils.images.cache;

import android.graphics.Bitmap;

import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.image.cache.worker.ImageFetcher;
import me.imid.fuubo.R;

public class UserListImageFetcher extends ImageFetcher {

    private Bitmap mIconMaskBitmap;

    private Bitmap mIconFrame;

    public UserListImageFetcher() {
        // Don't fade in drawable
        setImageFadeIn(false);

        // Converted to an alpha mask once here, so editBitmap reuses it for every icon.
        mIconMaskBitmap = ImageUtils.convertToAlphaMask(
                GeneralMemoryCache.decodeBitmap(mContext, R.drawable.userlist_icon_mask));
        mIconFrame = GeneralMemoryCache.decodeBitmap(mContext, R.drawable.userlist_icon_frame);
    }

    @Override
    protected Bitmap editBitmap(Bitmap bitmap) {

        // The mask is applied first and the frame is merged afterwards, so the frame is drawn over
        // the masked image and is not cut by the mask.
        return ImageUtils.mergeBitmap(ImageUtils.maskBitmap(bitmap, mIconMaskBitmap), mIconFrame);
    }

}
