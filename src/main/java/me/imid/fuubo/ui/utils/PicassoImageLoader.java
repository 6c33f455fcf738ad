/*
 * Wraps one shared Picasso instance for the app's image loading: rounded avatars, optionally with
 * a translucent ring; timeline thumbnails sized from dimen-based limits; and square thumbnails of
 * local files. Most load methods also have a memory-only mode that reads Picasso's memory cache
 * with a hand-built key instead of starting a request. Each key builder must therefore stay in
 * step with the request chain used in the other branch. Bitmaps pass through Transformation
 * objects whose key() strings are part of those cache keys, and the ImageTransform helpers recycle
 * every bitmap they replace.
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
import com.squareup.picasso.Transformation;

import java.io.File;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.User;

public class PicassoImageLoader {

    /**
     * Joins the parts of a cache key; the Bmiddle and gif key builders write a literal "\n"
     * instead, which must equal this value.
     */
    private static final char PICASSO_KEY_SEPARATOR = '\n';
    /**
     * Static fields are initialised in textual order, so this runs before LARGE_SIZE and the other
     * size fields are assigned. The constructor may therefore only create transformations that
     * read those fields later, inside key() or transform().
     */
    private static PicassoImageLoader singleton = new PicassoImageLoader(AppData.getContext());

    /**
     * Height-to-width ratio at or above which a picture counts as too long and is cut. For
     * example, 300x600 (2.0) is cut and 300x450 (1.5) is not.
     */
    private static final float TOO_LONG_RATIO = 5 / 3f;

    private static final int LARGE_SIZE = AppData.getDimensionPixelSize(R.dimen.timeline_max_pic_height);
    private static final int MULTI_PIC_SIZE = AppData.getDimensionPixelSize(R.dimen.timeline_multi_pic_size);
    /**
     * If LARGE_SIZE were 400, MEDIUM_SIZE would be 220 and SMALL_SIZE 132 after the int
     * truncation.
     */
    private static final int MEDIUM_SIZE = (int)(LARGE_SIZE * 0.55f);
    private static final int SMALL_SIZE = (int)(LARGE_SIZE * 0.33f);

    private Picasso mPicasso;
    private final Transformation mBmiddleTransformation;
    private final Transformation mGifThumnailTransformation;

    /**
     * ctx is ignored; every caller gets the single instance built from AppData's context.
     */
    public static PicassoImageLoader with(Context ctx) {
        return singleton;
    }

    public void clearCache() {
        if (mPicasso != null) {
            mPicasso.clearCache();
        }
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    /**
     * key must be a full memory-cache key such as the generate*Key methods build; a miss gives
     * null.
     */
    public Bitmap fetchCachedBitmap(String key) {
        return mPicasso.quickMemoryCacheCheck(key);
    }

    public void loadSendTaskThumbnailFromFile(ImageView target,
                                                                  final int size,
                                                                  String filePath) {
        // Cancelling first stops an earlier request on this view from delivering its bitmap over
        // the new one.
        mPicasso.cancelRequest(target);
        mPicasso
            .load(new File(filePath))
            .transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // Scales so that the shorter side equals size, then crops a size x size square
                    // from the top-left. Example: a 300x600 file with size 100 gives ratio 1/3, a
                    // 100x200 scaled bitmap and the top 100x100 of it.
                    float ratio = (float)size / Math.min(source.getWidth(),
                                                          source.getHeight());
                    Bitmap tmpBmp = Bitmap.createScaledBitmap(source,
                                                              (int)(source.getWidth() * ratio),
                                                              (int)(source.getHeight() * ratio),
                                                              false);
                    // Bitmap.createScaledBitmap and createBitmap can return the very bitmap passed
                    // in when nothing changes, so the old one is recycled only when a new one was
                    // made.
                    if (tmpBmp != source) {
                        source.recycle();
                    }

                    Bitmap ret = Bitmap.createBitmap(tmpBmp, 0, 0, size, size);
                    if (ret != tmpBmp) {
                        tmpBmp.recycle();
                    }

                    return ret;
                }

                @Override
                public String key() {
                    return String.format("send_task:%d", size);
                }
            }).into(target);
    }

    public void loadAvatar(ImageView view, User user, int defDrawable, boolean mem) {
        // A null user loads nothing and leaves the view and any pending request untouched.
        if (user != null) {
            PicassoImageLoader.VerifiedAvatar type;
            if (!user.verified) {
                type = PicassoImageLoader.VerifiedAvatar.NONE;
            } else if (user.verified_type == 0) {
                type = PicassoImageLoader.VerifiedAvatar.YELLOW;
            } else {
                type = PicassoImageLoader.VerifiedAvatar.BLUE;
            }

            loadAvatar(view, user, defDrawable, mem, type);
        }
    }

    public void loadLargeAvatar(ImageView view, User userStatus, int defDrawable, boolean mem) {
        VerifiedAvatar type;
        // Unlike loadAvatar, there is no null check here, so userStatus must not be null; all
        // three *_L types resolve to the ringed large-avatar transformation.
        if (!userStatus.verified) {
            type = VerifiedAvatar.NONE_L;
        } else if (userStatus.verified_type == 0) {
            type = VerifiedAvatar.YELLOW_L;
        } else {
            type = VerifiedAvatar.BLUE_L;
        }

        loadAvatar(view, userStatus, defDrawable, mem, type);
    }

    public void loadDrawerAvatar(ImageView view, User userStatus, int defDrawable, boolean mem) {
        // Its key "drawer_round" keeps these bitmaps apart in the cache from the "round" and
        // "large_round" versions of the same URL and size.
        Transformation drawerTrans = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return ImageTransform.roundDrawerLargeAvatar(source);
            }

            @Override
            public String key() {
                return "drawer_round";
            }
        };

        loadAvatar(view, userStatus, defDrawable, mem, drawerTrans);
    }

    private void loadAvatar(ImageView view,
                            User user,
                            int defDrawable,
                            boolean fromMemoryOnly,
                            VerifiedAvatar type) {
        mPicasso.cancelRequest(view);
        // getTransformation throws IllegalArgumentException for a null type.
        Transformation trans = VerifiedAvatar.getTransformation(type);

        loadAvatar(view, user, defDrawable, fromMemoryOnly, trans);
    }

    private void loadAvatar(ImageView view,
                            User userStatus,
                            int defDrawable,
                            boolean fromMemoryOnly,
                            Transformation trans) {
        mPicasso.cancelRequest(view);

        // avatar_large is the URL used for every avatar style; defDrawable is used as the pixel
        // size for both width and height.
        String url = userStatus.avatar_large;

        if (fromMemoryOnly) {
            // Must match what the else branch stores: the URL, the resize entry and the
            // transformation key, each followed by the separator. Example: URL U, size 80 and the
            // round avatar give "U\nresize:80x80\nround\n". On a miss nothing is loaded and the
            // view keeps what it showed.
            String key =  url + PICASSO_KEY_SEPARATOR
                          + "resize:" + defDrawable + "x" + defDrawable
                          + PICASSO_KEY_SEPARATOR
                          + trans.key() + PICASSO_KEY_SEPARATOR;
            Bitmap bmp = mPicasso.quickMemoryCacheCheck(key);

            if (bmp != null) {
                view.setImageBitmap(bmp);
            }

        } else {
            mPicasso.load(url).resize(defDrawable, defDrawable).transform(trans).into(view);
        }
    }

    public void loadStatusThumbnail(ImageView view, String thumbnail, boolean fromMemoryOnly) {
        // The .gif check is case-sensitive, and thumbnail must not be null; every other URL takes
        // the Bmiddle path.
        if (thumbnail.endsWith(".gif")) {
            loadGifThumbnail(view, thumbnail, fromMemoryOnly);
        } else {
            loadBmiddle(view, thumbnail, fromMemoryOnly);
        }
    }

    public void loadBmiddle(ImageView view, String thumbnail, boolean fromMemoryOnly) {
        mPicasso.cancelRequest(view);

        if (fromMemoryOnly) {
            // In memory-only mode a miss shows the loading image instead of starting a request.
            Bitmap bmp = mPicasso.quickMemoryCacheCheck(generateBmiddleKey(thumbnail));
            if (bmp != null) {
                view.setImageBitmap(bmp);
            } else {
                view.setImageResource(R.mipmap.wb_pic_loading_large);
            }
        } else {
            // The maxSize(0, LARGE_SIZE) step and mBmiddleTransformation must stay matched with
            // generateBmiddleKey, or memory-only loads and fetchBmiddle stop finding these
            // bitmaps.
            mPicasso.load(thumbnail)
                    .placeholder(R.mipmap.wb_pic_loading_large)
                    .error(R.mipmap.wb_pic_loading_large)
                    .maxSize(0, LARGE_SIZE)
                    .transform(mBmiddleTransformation)
                    .into(view);
        }
    }

    private String generateBmiddleKey(String thumbnail) {
        return thumbnail + "\n" +
               "maxSize:0x" + LARGE_SIZE + "\n" +
               mBmiddleTransformation.key() + "\n";
    }

    public void loadMultiThumbnail(ImageView view, String thumbnail, boolean fromMemoryOnly) {
        mPicasso.cancelRequest(view);

        if (fromMemoryOnly) {
            Bitmap bmp = mPicasso.quickMemoryCacheCheck(generateMultiThumbnailKey(thumbnail));
            if (bmp != null) {
                view.setImageBitmap(bmp);
            } else {
                view.setImageResource(R.mipmap.wb_pic_loading_large);
            }
        } else {
            // Square MULTI_PIC_SIZE thumbnails, centre-cropped, with no custom transformation;
            // generateMultiThumbnailKey mirrors exactly this resize and centerCrop.
            mPicasso.load(thumbnail)
                    .placeholder(R.mipmap.wb_pic_loading_large)
                    .error(R.mipmap.wb_pic_loading_large)
                    .resize(MULTI_PIC_SIZE, MULTI_PIC_SIZE)
                    .centerCrop()
                    .into(view);
        }
    }

    private String generateMultiThumbnailKey(String url) {
        return url + PICASSO_KEY_SEPARATOR
               + "resize:" + MULTI_PIC_SIZE + "x" + MULTI_PIC_SIZE + PICASSO_KEY_SEPARATOR
               + "centerCrop" + PICASSO_KEY_SEPARATOR;
    }

    public void loadGifThumbnail(ImageView view, String thumbnail, boolean fromMemoryOnly) {
        if (fromMemoryOnly) {
            mPicasso.cancelRequest(view);
            Bitmap bmp = mPicasso.quickMemoryCacheCheck(generateGifThumbnailKey(thumbnail));
            if (bmp != null) {
                view.setImageBitmap(bmp);
            } else {
                view.setImageResource(R.mipmap.wb_pic_loading_large);
            }
        } else {
            // No resize step is used here; all sizing happens in mGifThumnailTransformation, so
            // its key alone follows the URL in generateGifThumbnailKey.
            mPicasso.load(thumbnail)
                    .placeholder(R.mipmap.wb_pic_loading_large)
                    .error(R.mipmap.wb_pic_loading_large)
                    .transform(mGifThumnailTransformation)
                    .into(view);
        }
    }

    private String generateGifThumbnailKey(String thumbnail) {
        return thumbnail + "\n" + mGifThumnailTransformation.key() + "\n";
    }

    public Bitmap fetchThumbnail(String thumbnail) {
        // Null or empty input returns null without touching the cache. Each fetch method reuses
        // the key builder of its load method, so it can only find bitmaps that method loaded.
        if (TextUtils.isEmpty(thumbnail)) {
            return null;
        }

        return mPicasso.quickMemoryCacheCheck(generateMultiThumbnailKey(thumbnail));
    }

    public Bitmap fetchGifThumbnail(String thumbnail) {
        if (TextUtils.isEmpty(thumbnail)) {
            return null;
        }

        return mPicasso.quickMemoryCacheCheck(generateGifThumbnailKey(thumbnail));
    }

    public Bitmap fetchBmiddle(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return mPicasso.quickMemoryCacheCheck(generateBmiddleKey(url));
    }

    public PicassoImageLoader(Context ctx) {
        // Picasso.with returns the library's process-wide instance, so clearCache empties the
        // cache that every user of it shares.
        mPicasso = Picasso.with(ctx);

        mBmiddleTransformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                return ImageTransform.bigImage(source);
            }

            @Override
            public String key() {
                // The int addition runs before string concatenation, so the key is the number
                // LARGE_SIZE+35 followed by "#0": "435#0" when LARGE_SIZE is 400. Because the size
                // is part of the key, changing the dimen produces new cache keys.
                return LARGE_SIZE + 35 + "#0";
            }
        };

        mGifThumnailTransformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                return ImageTransform.gif(source);
            }

            @Override
            public String key() {
                // Same pattern with MEDIUM_SIZE and "#1", e.g. "255#1" when MEDIUM_SIZE is 220.
                return MEDIUM_SIZE + 35 + "#1";
            }
        };
    }

    static class ImageTransform {

        public static Bitmap roundAvatar(Bitmap src) {
            // Draws an opaque circle of radius width/2 at the centre, then SRC_IN draws the source
            // only where that circle is. The radius uses the width alone, so a taller-than-wide
            // source keeps a width-sized disc. src is recycled, so callers must not use it
            // afterwards.
            Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
            paint.setColor(0xFF0000FF);
            canvas.drawCircle(src.getWidth() / 2.0f, src.getHeight() / 2.0f,
                              src.getWidth() / 2.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, rect, rect, paint);

            src.recycle();
            return bitmap;
        }

        private static final int LARGE_AVATAR_BORDER_WIDTH
            = CommonUtils.convertDimenToPix(5f);
        public static Bitmap roundLargeAvatar(Bitmap src) {
            return roundLargeAvatar(src, LARGE_AVATAR_BORDER_WIDTH);
        }

        private static final int DRAWER_AVATAR_BORDER_WIDTH
            = CommonUtils.convertDimenToPix(1f);
        public static Bitmap roundDrawerLargeAvatar(Bitmap src) {
            return roundLargeAvatar(src, DRAWER_AVATAR_BORDER_WIDTH);
        }

        /**
         * The output side is src's width plus a ring on each side. Example: width 100 and ring 5
         * give a 110x110 bitmap filled by a translucent white circle (alpha 0x33). The rounded
         * avatar is drawn into the inset square 5..105, leaving a 5px ring showing.
         */
        private static Bitmap roundLargeAvatar(Bitmap src, int ringwidth) {
            Bitmap input = roundAvatar(src);

            final int width = input.getWidth();
            final int borderedWidth = src.getWidth() + 2 * ringwidth;

            Bitmap output = Bitmap.createBitmap(borderedWidth,
                                                borderedWidth,
                                                input.getConfig());
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x33ffffff);
            canvas.drawCircle(borderedWidth / 2.0f, borderedWidth / 2.0f,
                              borderedWidth / 2.0f, paint);
            // Full alpha so the avatar is drawn without fading.
            paint.setColor(0xFF0000FF);

            Rect rect0 = new Rect(0, 0, width, width);
            Rect rect1 = new Rect(ringwidth,
                                  ringwidth,
                                  borderedWidth - ringwidth,
                                  borderedWidth - ringwidth);
            canvas.drawBitmap(input, rect0, rect1, paint);

            src.recycle();
            return output;
        }

        public static Bitmap gif(Bitmap src) {
            // Too-long pictures are cut. Otherwise a picture narrower than SMALL_SIZE is scaled up
            // to that width, keeping its shape: with SMALL_SIZE 132, 66x99 becomes 132x198. Wider
            // pictures pass through unchanged.
            if (tooLong(src)) {
                src = cutTooLongBitmap(src);
            } else if(src.getWidth() < SMALL_SIZE) {
                float ratio = (float)src.getHeight() / src.getWidth();
                src = createScaledBitmap(src, SMALL_SIZE, (int)(SMALL_SIZE * ratio));
            }

            return src;
        }

        public static Bitmap bigImage(Bitmap src) {
            // Only too-long pictures are changed; every other size is returned as given.
            if (tooLong(src)) {
                src = cutTooLongBitmap(src);
            }

            return src;
        }

        public static Bitmap smallImage(Bitmap src) {
            if (tooLong(src)) {
                src = cutTooLongBitmap(src);
            }

            int bw = src.getWidth();
            int bh = src.getHeight();

            // Portrait pictures shorter than SMALL_SIZE are scaled to that height. Landscape or
            // square ones narrower than MEDIUM_SIZE are scaled to that width, with the aspect
            // ratio kept either way. Example with MEDIUM_SIZE 220: 110x55 becomes 220x110.
            if (bh > bw) {
                if (bh < SMALL_SIZE) {
                    float ratio = (float)bw / bh;
                    src = createScaledBitmap(src, (int)(SMALL_SIZE * ratio), SMALL_SIZE);
                }
            } else {
                if(bw < MEDIUM_SIZE) {
                    float ratio = (float)bh / bw;
                    src = createScaledBitmap(src, MEDIUM_SIZE, (int)(MEDIUM_SIZE * ratio));
                }
            }

            return src;
        }

        private static int shortSide(Bitmap src) {
            int bw = src.getWidth();
            int bh = src.getHeight();
            return Math.min(bw, bh);
        }

        private static boolean tooLong(Bitmap src) {
            float l = src.getHeight() / (float)src.getWidth();
            return l >= TOO_LONG_RATIO;
        }

        private static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
            // Recycles src unconditionally. Every caller here asks for a width or height different
            // from src's, so the returned bitmap is a new one.
            Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
            src.recycle();
            return dst;
        }

        private static Bitmap cutTooLongBitmap(Bitmap src) {
            // Keeps the top part, of height width*5/3, and then normalises it. Below MEDIUM_SIZE
            // high it becomes SMALL_SIZE x MEDIUM_SIZE, which is also 3:5, so the shape holds;
            // above LARGE_SIZE it is scaled down to LARGE_SIZE high. Example with LARGE_SIZE 400:
            // 300x900 is cut to 300x500, then scaled to 240x400.
            Bitmap tmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                                             (int)(src.getWidth() * TOO_LONG_RATIO));
            if (tmp != src) {
                src.recycle();
            }
            if(tmp.getHeight() < MEDIUM_SIZE) {
                tmp = createScaledBitmap(tmp, SMALL_SIZE, MEDIUM_SIZE);
            } else if (tmp.getHeight() > LARGE_SIZE) {
                float ratio = (float)tmp.getWidth() / (float)tmp.getHeight();
                tmp = createScaledBitmap(tmp, (int)(LARGE_SIZE * ratio),
                                         LARGE_SIZE);
            }

            return tmp;
        }
    }

    public enum VerifiedAvatar
    {
        NONE,
        BLUE,
        YELLOW,
        NONE_L,
        BLUE_L,
        YELLOW_L;

        public static Transformation getTransformation(VerifiedAvatar t) {
            Transformation trans;
            // A null t matches no branch and throws; the colour variants share a transformation,
            // so only the plain or large group decides the result.
            if (NONE.equals(t) || BLUE.equals(t) || YELLOW.equals(t)) {
                trans = sAvatarTransformation;
            } else if (NONE_L.equals(t) || BLUE_L.equals(t) || YELLOW_L.equals(t)) {
                trans = sLargeAvatarTransformation;
            } else {
                throw new IllegalArgumentException("Incompatible type");
            }

            return trans;
        }
    }

    /**
     * The keys "round" and "large_round" keep the two avatar styles apart in the cache for the
     * same URL and size.
     */
    private static final Transformation sAvatarTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) { return ImageTransform.roundAvatar(source); }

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
