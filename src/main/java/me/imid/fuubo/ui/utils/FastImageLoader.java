/*
 * Loads avatars and timeline thumbnails into ImageViews through one shared Picasso instance,
 * reached by with(). Timeline loaders first cancel any pending request on the view. They then try
 * a synchronous memory-cache hit using the Request last stored for that URL in a per-kind LRU map.
 * On a miss they either show the loading placeholder (memory-only mode) or start a Picasso load
 * and store the new Request under the URL. Transformations reshape the bitmaps, and their key()
 * values keep differently processed copies apart in Picasso's cache. ImageTransform does the
 * bitmap work.
 */
package me.imid.fuubo.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoCompat;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.Map;

import me.imid.common.collections.map.LRUMap;
import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.User;

public final class FastImageLoader {
    /**
     * Sizes are in pixels. MEDIUM and SMALL are 55% and 33% of LARGE after int truncation, so a
     * LARGE of 600 gives 330 and 198.
     */
    private static final int LARGE_SIZE = AppData.getDimensionPixelSize(R.dimen.timeline_max_pic_height);
    private static final int MULTI_PIC_SIZE = AppData.getDimensionPixelSize(R.dimen.timeline_multi_pic_size);
    private static final int MEDIUM_SIZE = (int) (LARGE_SIZE * 0.55f);
    private static final int SMALL_SIZE = (int) (LARGE_SIZE * 0.33f);
    private static final int LARGE_AVATAR_BORDER_WIDTH = CommonUtils.convertDimenToPix(5);
    private static final int DRAWER_AVATAR_BORDER_WIDTH = CommonUtils.convertDimenToPix(1);

    /**
     * Shared by every drawer avatar: a round crop with a 1-unit translucent ring. The fixed key
     * lets Picasso reuse cached results across calls.
     */
    private static final Transformation sDrawerAvatarTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            return ImageTransform.roundDrawerLargeAvatar(source);
        }

        @Override
        public String key() {
            return "drawer_round";
        }
    };

    private final Picasso mPicasso;

    /**
     * Each of these three maps links a URL to the last Request made for one kind of timeline image
     * (avatar, single thumbnail, multi thumbnail). The stored Request supplies the memory-cache
     * key for the next call.
     */
    private final Map<String, Request> mMapURLToPCCacheKeyForTimelineAvatar = new LRUMap<>(100, 500);

    private final Map<String, Request> mMapURLToPCCacheKeyForTimelineSingleThumbnail = new LRUMap<>(100, 500);

    private final Map<String, Request> mMapURLToPCCacheKeyForTimelineMultiThumbnail = new LRUMap<>(100, 500);

    public FastImageLoader(Context context) {
        // The application context keeps this long-lived singleton from holding on to an Activity.
        mPicasso = new Picasso.Builder(context.getApplicationContext())
                .build();

        // These are built here because they are instance fields. Each key concatenates the sum of
        // a size and 35 with a suffix, so a LARGE_SIZE of 600 gives "635#0" and a size change
        // gives a new cache key.
        mBmiddleTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return ImageTransform.bigImage(source);
            }

            @Override
            public String key() {
                return LARGE_SIZE + 35 + "#0";
            }
        };

        mGifThumbnailTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return ImageTransform.gif(source);
            }

            @Override
            public String key() {
                return MEDIUM_SIZE + 35 + "#1";
            }
        };
    }

    /**
     * Ignores its argument and returns the process-wide instance.
     */
    public static FastImageLoader with(@Deprecated Context context) {
        return SINGLETON.INSTANCE;
    }

    public RequestCreator load(File file) {
        return mPicasso.load(file);
    }

    /**
     * Scales the image so its shorter side equals size, then crops the top-left size×size square.
     * For example, 800×600 with size 150 gives ratio 0.25, a 200×150 scaled bitmap, then a 150×150
     * crop from the left edge.
     */
    public void loadSendTaskThumbnailFromFile(ImageView target, final int size,
                                              String filePath) {
        mPicasso.cancelRequest(target);
        mPicasso.load(new File(filePath))
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        final float ratio = (float) size / Math.min(source.getWidth(),
                                source.getHeight());
                        Bitmap scaled = Bitmap.createScaledBitmap(source,
                                Math.round(source.getWidth() * ratio), Math.round(source.getHeight() * ratio), false);
                        // createScaledBitmap and createBitmap can hand back their input, so a
                        // bitmap is recycled only when a new one replaced it.
                        if (scaled != source) {
                            source.recycle();
                        }
                        Bitmap result = Bitmap.createBitmap(scaled, 0, 0, size, size);
                        if (scaled != result) {
                            scaled.recycle();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Putting size in the key keeps thumbnails of different sizes separate in
                        // the cache.
                        return String.format("send_task:%d", size);
                    }
                }).into(target);
    }

    /**
     * Shows a round avatar for user, drawing a memory-cached copy synchronously when one exists.
     * When fromMem is true and nothing is cached, no load is started.
     */
    public void loadTimelineAvatar(ImageView target, User user, int size, boolean fromMem) {
        if (user == null) {
            return;
        }
        // Cancelling first stops a late result from an earlier request on this reused view from
        // overwriting the new avatar.
        mPicasso.cancelRequest(target);
        String avatarURL = user.avatar_large;

        Request cachedReq = mMapURLToPCCacheKeyForTimelineAvatar.get(avatarURL);
        if (cachedReq != null && !TextUtils.isEmpty(PicassoCompat.getGeneratedKey(cachedReq))) {
            Bitmap cachedBmp = PicassoCompat.quickMemoryCacheCheck(mPicasso, PicassoCompat.getGeneratedKey(cachedReq));
            // A cached bitmap may already have been recycled, so it is checked before use.
            if (cachedBmp != null && !cachedBmp.isRecycled()) {
                target.setImageBitmap(cachedBmp);
                return;
            }
        }
        VerifiedUserAvatar verified;
        // Unverified maps to NONE; verified with verified_type 0 maps to YELLOW; any other type
        // maps to BLUE.
        if (!user.verified) {
            verified = VerifiedUserAvatar.NONE;
        } else {
            if (user.verified_type == 0) {
                verified = VerifiedUserAvatar.YELLOW;
            } else {
                verified = VerifiedUserAvatar.BLUE;
            }
        }
        if (!fromMem) {
            mPicasso.load(avatarURL)
                    .resize(size, size)
                    .transform(VerifiedUserAvatar.getTransformationByUserV(verified))
                    .into(target);
            // Storing the Request Picasso just attached to the view lets the next call for this
            // URL find its memory-cache key.
            Request request = PicassoCompat.getRequest(mPicasso, target);

            if (request != null) {
                mMapURLToPCCacheKeyForTimelineAvatar.put(avatarURL, request);
            }
        }
    }

    /**
     * The three _L variants all carry the 0x100 bit, so each one selects the same ringed round
     * transformation whatever the verification state is.
     */
    public final void loadUserInfoHeaderAvatar(ImageView target, User user, int size) {
        VerifiedUserAvatar verified;
        if (!user.verified) {
            verified = VerifiedUserAvatar.NONE_L;
        } else {
            if (user.verified_type == 0) {
                verified = VerifiedUserAvatar.YELLOW_L;
            } else {
                verified = VerifiedUserAvatar.BLUE_L;
            }
        }
        Transformation trans = VerifiedUserAvatar.getTransformationByUserV(verified);
        mPicasso.load(user.avatar_large).resize(size, size).transform(trans).into(target);
    }

    /**
     * Round avatar with a 1-unit ring. Unlike the timeline path, there is no synchronous memory
     * lookup or request map.
     */
    public final void loadDrawerAvatar(ImageView target, User user, int size) {
        mPicasso.load(user.avatar_large).resize(size, size).transform(sDrawerAvatarTransformation).into(target);
    }

    private final Transformation mBmiddleTransformation;
    private final Transformation mGifThumbnailTransformation;

    public void loadTimelineSingleThumbnail(ImageView target, String url, boolean memOnly) {
        // GIF URLs, detected by extension, get the gif transformation and all others the bmiddle
        // one. Both share the single-thumbnail map and use no resize or crop.
        if (url.endsWith(".gif")) {
            quickLoadTimelineThumbnail(mPicasso, target, url, memOnly, mGifThumbnailTransformation,
                    mMapURLToPCCacheKeyForTimelineSingleThumbnail, -1, -1, false);
        } else {
            quickLoadTimelineThumbnail(mPicasso, target, url, memOnly, mBmiddleTransformation,
                    mMapURLToPCCacheKeyForTimelineSingleThumbnail, -1, -1, false);
        }
    }

    private static void quickLoadTimelineThumbnail(Picasso pcInstance, ImageView target,
                                                   String url, boolean memOnly, Transformation trans,
                                                   Map<String, Request> mapForReqCache,
                                                   int resizeWidth, int resizeHeight, boolean hasCenterCrop) {
        // A missing Picasso, map, view or URL makes the call a no-op.
        if (pcInstance == null || mapForReqCache == null || target == null || TextUtils.isEmpty(url)) {
            return;
        }

        pcInstance.cancelRequest(target);
        Request cachedReq = mapForReqCache.get(url);
        // On a memory hit the bitmap is set immediately and no Picasso request is made.
        if (cachedReq != null && !TextUtils.isEmpty(PicassoCompat.getGeneratedKey(cachedReq))) {
            Bitmap cachedBmp = PicassoCompat.quickMemoryCacheCheck(pcInstance, PicassoCompat.getGeneratedKey(cachedReq));
            if (cachedBmp != null) {
                target.setImageBitmap(cachedBmp);
                return;
            }
        }

        // In memory-only mode a miss shows the loading placeholder and starts no Picasso load.
        if (memOnly) {
            target.setImageResource(R.mipmap.wb_pic_loading_large);
            return;
        }

        RequestCreator reqCreator = pcInstance.load(url);
        reqCreator.placeholder(R.mipmap.wb_pic_loading_large);
        reqCreator.error(R.mipmap.wb_pic_loading_large);

        if (trans != null) {
            reqCreator.transform(trans);
        }

        // Resize happens only when both dimensions are positive; single thumbnails pass -1, -1.
        if (resizeWidth > 0 && resizeHeight > 0) {
            reqCreator.resize(resizeWidth, resizeHeight);
        }

        if (hasCenterCrop) {
            reqCreator.centerCrop();
        }

        // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4.
        reqCreator.config(Bitmap.Config.RGB_565);

        reqCreator.into(target);
        // The map entry for the URL is replaced only when Picasso exposes a Request for the view.
        Request request = PicassoCompat.getRequest(pcInstance, target);
        if (request != null) {
            mapForReqCache.put(url, request);
        }
    }

    /**
     * Multi-picture grid cells use no transformation; they are resized and center-cropped to a
     * MULTI_PIC_SIZE square.
     */
    public void loadTimelineMultiThumbnail(ImageView target, String url, boolean fromMemoryOnly) {
        quickLoadTimelineThumbnail(mPicasso, target, url, fromMemoryOnly, null,
                mMapURLToPCCacheKeyForTimelineMultiThumbnail,
                MULTI_PIC_SIZE, MULTI_PIC_SIZE, true);
    }

    /**
     * The 0x100 bit marks the large variants. 0x01 and 0x10 mark blue and yellow, but only the
     * 0x100 bit affects which transformation is chosen.
     */
    enum VerifiedUserAvatar {
        NONE(0x00), BLUE(0x01), YELLOW(0x10),
        NONE_L(0x100), BLUE_L(0x101), YELLOW_L(0x110);

        private final int flag;

        VerifiedUserAvatar(int flag) {
            this.flag = flag;
        }

        public static Transformation getTransformationByUserV(VerifiedUserAvatar verified) {
            // When the 0x100 bit is clear, the plain round crop (key "round") is used. When it is
            // set, the round crop with a ring (key "large_round") is used.
            if ((verified.flag & 0x100) == 0) {
                return sAvatarTransformation;
            } else if ((verified.flag & 0x100) == 0x100) {
                return sLargeAvatarTransformation;
            }
            throw new IllegalArgumentException("Incompatible type");
        }

        private static final Transformation sAvatarTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return ImageTransform.roundAvatar(source);
            }

            @Override
            public String key() {
                return "round";
            }
        };

        private static final Transformation sLargeAvatarTransformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return ImageTransform.roundLargeAvatar(source);
            }

            @Override
            public String key() {
                return "large_round";
            }
        };
    }

    /**
     * Each method takes ownership of src: it is recycled once something replaces it, so callers
     * must use only the returned bitmap.
     */
    static final class ImageTransform {
        public static Bitmap roundAvatar(Bitmap src) {
            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                    src.getConfig());
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            paint.setColor(0xFF0000FF);

            // First an opaque circle with a radius of half the width is drawn. Then src is drawn
            // with SRC_IN, so only pixels inside the circle survive; the blue colour only supplies
            // full alpha.
            canvas.drawCircle(src.getWidth() / 2f, src.getHeight() / 2f, src.getWidth() / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, rect, rect, paint);
            src.recycle();
            return result;
        }

        public static Bitmap roundLargeAvatar(Bitmap src) {
            return roundLargeAvatar(src, LARGE_AVATAR_BORDER_WIDTH);
        }

        public static Bitmap roundDrawerLargeAvatar(Bitmap src) {
            return roundLargeAvatar(src, DRAWER_AVATAR_BORDER_WIDTH);
        }

        /**
         * Places the round avatar inside a translucent white disc that is ringwidth larger on each
         * side. A 100-pixel avatar with ring 5 gives a 110-pixel result, with the avatar drawn
         * from 5 to 105.
         */
        private static Bitmap roundLargeAvatar(Bitmap src, int ringwidth) {
            Bitmap rounded = roundAvatar(src);
            final int rawSize = rounded.getWidth();
            int size = rawSize + ringwidth * 2;
            Bitmap result = Bitmap.createBitmap(size, size, rounded.getConfig());
            Canvas canvas = new Canvas(result);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x33FFFFFF);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(0xFF0000FF);
            Rect srcRect = new Rect(0, 0, rawSize, rawSize);
            Rect dstRect = new Rect(ringwidth, ringwidth,
                    size - ringwidth, size - ringwidth);
            canvas.drawBitmap(rounded, srcRect, dstRect, paint);
            src.recycle();
            return result;
        }

        /**
         * Tall images are cropped. Otherwise, images narrower than SMALL_SIZE are upscaled to that
         * width keeping aspect, so SMALL_SIZE 198 and a 100×120 source give 198×237.
         */
        public static Bitmap gif(Bitmap src) {
            if (tooLong(src)) {
                src = cutTooLongBitmap(src);
            } else {
                if (src.getWidth() < SMALL_SIZE) {
                    final float ratio = (float) src.getHeight() / src.getWidth();
                    src = createScaledBitmap(src, SMALL_SIZE, (int) (SMALL_SIZE * ratio));
                }
            }
            return src;
        }

        /**
         * Only tall images change; all others are returned as they are.
         */
        public static Bitmap bigImage(Bitmap src) {
            if (tooLong(src)) {
                src = cutTooLongBitmap(src);
            }
            return src;
        }

        private static boolean tooLong(Bitmap src) {
            // Tall means the height is at least about 5/3 of the width, so 300×600 qualifies and
            // 300×450 does not.
            return (float) src.getHeight() / src.getWidth() >= 1.6666666f;
        }

        private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
            Bitmap result = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
            src.recycle();
            return result;
        }

        private static Bitmap cutTooLongBitmap(Bitmap src) {
            // Keeps the top part, with a height of width×1.6666666 truncated (about 500 for width
            // 300). createBitmap may return src itself, which must then stay alive.
            Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), (int) (src.getWidth() * 1.6666666f));
            if (result != src) {
                src.recycle();
            }
            // The height is then fitted to the range: crops shorter than MEDIUM_SIZE are stretched
            // to SMALL_SIZE×MEDIUM_SIZE, and crops taller than LARGE_SIZE are scaled down to
            // LARGE_SIZE keeping aspect.
            if (result.getHeight() < MEDIUM_SIZE) {
                result = createScaledBitmap(result, SMALL_SIZE, MEDIUM_SIZE);
            } else if (result.getHeight() > LARGE_SIZE) {
                final float ratio = (float) result.getWidth() / result.getHeight();
                result = createScaledBitmap(result, (int) (LARGE_SIZE * ratio), LARGE_SIZE);
            }
            return result;
        }
    }

    /**
     * Holder class: INSTANCE is built from AppData's context on first access from with(), and the
     * JVM's class initialisation makes this lazy creation thread-safe.
     */
    private static final class SINGLETON {
        private static final FastImageLoader INSTANCE = new FastImageLoader(AppData.getContext());
    }
}
