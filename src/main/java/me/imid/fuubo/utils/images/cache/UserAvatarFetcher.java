/*
 * Fetches timeline avatars and draws a border frame, decoded at the avatar size, over each fetched
 * bitmap. The loading placeholder is the default avatar with the same frame. It uses the shared
 * user-avatar cache, as DrawerAvatarFetcher does.
 */
package me.imid.fuubo.utils.images.cache;

import android.graphics.Bitmap;

import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.image.cache.worker.ImageFetcher;
import me.imid.fuubo.R;

public class UserAvatarFetcher extends ImageFetcher {

    private Bitmap mAvatarFrame;

    public UserAvatarFetcher(int userAvartarSize) {
        // Decoded as the same square as the placeholder so the merged frame matches the avatar
        // bounds.
        mAvatarFrame = GeneralMemoryCache.decodeBitmapFromDrawableRes(
                R.drawable.timeline_user_avatar_border,
                userAvartarSize,
                userAvartarSize
        );

        Bitmap loadingBitmap = GeneralMemoryCache.decodeSampledBitmap(
                mContext,
                R.drawable.default_user_avatar,
                userAvartarSize,
                userAvartarSize
        );
        // The frame is merged on top, unlike the drawer fetcher, which masks; the placeholder gets
        // the same treatment as fetched avatars in editBitmap.
        loadingBitmap = ImageUtils.mergeBitmap(loadingBitmap, mAvatarFrame);
        setLoadingImage(loadingBitmap);
        setImageCache(ImageCacheManager.getImageCache(ImageCacheManager.CACHE_USER_AVATAR_PARAMS));
    }

    @Override
    protected Bitmap editBitmap(Bitmap bitmap) {
        return ImageUtils.mergeBitmap(bitmap, mAvatarFrame);
    }

}
