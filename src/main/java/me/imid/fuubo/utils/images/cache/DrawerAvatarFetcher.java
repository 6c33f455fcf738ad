/*
 * Fetches drawer avatars: each fetched bitmap is masked with a drawer mask decoded at the avatar
 * size. While an image loads, the default avatar, masked the same way, is shown. Images go through
 * the shared user-avatar cache, the same ImageCache instance UserAvatarFetcher gets.
 */
package me.imid.fuubo.utils.images.cache;

import android.graphics.Bitmap;

import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.image.cache.worker.ImageFetcher;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class DrawerAvatarFetcher extends ImageFetcher {

    private Bitmap mAvatarMask;

    public DrawerAvatarFetcher(int userAvartarSize) {
        // Decoded as a userAvartarSize square so that it lines up with the placeholder and the
        // fetched avatars it masks.
        mAvatarMask = GeneralMemoryCache.decodeBitmapFromDrawableRes(
                R.drawable.drawer_avatar_mask,
                userAvartarSize,
                userAvartarSize
        );

        Bitmap loadingBitmap = GeneralMemoryCache.decodeSampledBitmap(
                AppData.getContext(),
                R.drawable.default_user_avatar,
                userAvartarSize,
                userAvartarSize
        );
        // The placeholder is masked like fetched images, so the shape does not change when the
        // real avatar arrives.
        loadingBitmap = ImageUtils.maskBitmap(
                loadingBitmap,
                mAvatarMask
        );
        setLoadingImage(loadingBitmap);
        // Both avatar fetchers pass the same params, so ImageCacheManager hands them one shared
        // cache.
        setImageCache(ImageCacheManager.getImageCache(ImageCacheManager.CACHE_USER_AVATAR_PARAMS));
    }

    @Override
    protected Bitmap editBitmap(Bitmap bitmap) {
        return ImageUtils.maskBitmap(bitmap, mAvatarMask);
    }
}
