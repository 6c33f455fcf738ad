/*
 * Shows one picture in a zoomable view. It first puts up a preview, then fetches the original
 * through ImageDownloader while a wave progress bar shows a timed fake part plus the real download
 * part. Downloaded bytes become a GIF drawable, a tiled drawable for very large images, or a
 * bitmap sampled to display width. setTouchImage then picks the fit mode and zoom limits from the
 * image size against the screen. mDisplayDrawable and isImageShown record what is on screen, and
 * that state decides whether loads repeat and whether saving may copy the cached original to disk
 * and the media store. initViews needs the URLs from parseBundle and the views from findViews.
 */
package me.imid.fuubo.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.io.File;
import java.io.IOException;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.FileUtils;
import me.imid.common.utils.LayerUtils;
import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.StatusPicUrls;
import me.imid.fuubo.ui.adapter.ViewImageFragmentAdapter;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.ui.base.BaseViewImageFragment;
import me.imid.fuubo.ui.utils.PicassoImageLoader;
import me.imid.fuubo.utils.SavePathManager;
import me.imid.fuubo.utils.decode.DecodeUtils;
import me.imid.fuubo.utils.decode.ImageFormatUtils;
import me.imid.fuubo.view.imageviewer.ImageViewTouch;
import me.imid.fuubo.view.imageviewer.ImageViewTouchBase;
import me.imid.fuubo.view.imageviewer.LargeImageViewTouch;
import me.imid.fuubo.view.imageviewer.graphics.RotateDrawable;
import me.imid.fuubo.view.imageviewer.graphics.TileWrapper;
import me.imid.fuubo.widget.WaveLoadingView;
import me.imid.ui.utils.viewimagedownloader.DataFrom;
import me.imid.ui.utils.viewimagedownloader.ImageDownloader;
import me.imid.ui.utils.viewimagedownloader.TaskListener;
import me.imid.ui.utils.viewimagedownloader.cache.Entry;

import pl.droidsonroids.gif.GifDrawable;

public class ViewImageFragment extends BaseViewImageFragment {
    public static int VIEW_IMAGE_FRAGMENT_LAYOUT_ID = R.layout.fragment_view_image;
    /**
     * Largest texture side the OpenGL ES 2 driver reports; images beyond it get a software layer
     * or tiled decoding.
     */
    private static int MaxTextureSize = ImageUtils.getOpengl2MaxTextureSize();
    /**
     * Share of PROGRESS_MAX filled by the timed fake animation: 500 * 0.25 = 125, and real
     * download progress fills the other 375.
     */
    private static float FAKE_PROGRESS_ANIMATE_END_PROP = 0.25f;
    private static int PROGRESS_MAX = 500;
    /**
     * Twice the platform long animation time; the fake animation is capped at three quarters of
     * it.
     */
    private static int FAKE_PROGRESS_ANIMATE_DEFAULT_DURATION = AppData.getResources().getInteger(android.R.integer.config_longAnimTime) * 2;
    private static int PROGRESS_FADE_ANIMATE_DURATION = AppData.getResources().getInteger(android.R.integer.config_mediumAnimTime);
    /**
     * Rotation in degrees as last set, not reduced; the view receives it modulo 360.
     */
    private int mRatation = 0;
    private String mOriginImageUrl;
    private String mMiddleImageUrl;
    private String mThumbImageUrl;
    private BaseMixViewImageActivity.ImageInfo mImageInfo;
    @InjectView(R.id.image)
    LargeImageViewTouch mImage;
    @InjectView(R.id.waveloadingview)
    WaveLoadingView mWaveLoadingView;
    private Drawable mPreviewDrawable;
    /**
     * While non-null, loadImage reapplies this drawable instead of downloading again.
     */
    private Drawable mDisplayDrawable;
    private ImageViewTouch.OnImageViewTouchSingleTapListener mOnSingleTapListener;
    /**
     * fakeProgress and realProgress are summed into the bar value on the 0..PROGRESS_MAX scale.
     */
    private int fakeProgress = 0;
    private int realProgress = 0;
    /**
     * True from onPreConnect until onPostLoad or onError, which stops loadImage and reloadOrigin
     * from starting a second download.
     */
    private boolean mIsDownloading = false;
    /**
     * True only after setImage put a non-null drawable into an existing view; showViews and
     * saveToDisk depend on it.
     */
    private boolean isImageShown = false;
    /**
     * Non-null while a save runs, so saveToDisk starts at most one at a time; onPostExecute clears
     * it.
     */
    private SaveImageTask mSaveImageTask = null;
    private Animator mFakeProgressAnimator;

    public ViewImageFragment() {
        super(VIEW_IMAGE_FRAGMENT_LAYOUT_ID);
    }

    @Override
    protected void parseBundle(Bundle data) {
        // Without a bundle the URLs stay null, and the original download and saving are then
        // skipped because those paths check mOriginImageUrl.
        if (data != null) {
            StatusPicUrls picInfo = data.getParcelable(ViewImageFragmentAdapter.FragmentData.BUNDLE_DATA_PIC_URLS);
            mOriginImageUrl = picInfo.getOriginal_pic();
            mMiddleImageUrl = picInfo.getBmiddle_pic();
            mThumbImageUrl = picInfo.getThumbnail_pic();
            mImageInfo = data.getParcelable(ViewImageFragmentAdapter.FragmentData.BUNDLE_DATA_IMAGE_INFO);
        }
    }

    @Override
    protected void findViews() {
        ButterKnife.inject(this, mRootView);
    }

    @Override
    protected void initViews() {
        // Adds the transparent navigation bar height to the bottom padding, keeping the existing
        // padding on the other sides.
        mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(), mRootView.getPaddingRight(),
                mRootView.getPaddingBottom() + CommonUtils.getTransparentNavigationBarHeight(AppData.getContext()));

        mWaveLoadingView.setAlpha(1f);
        mWaveLoadingView.setMax(PROGRESS_MAX);
        // Starts at 4 of 500, a small non-zero value, before any data arrives.
        mWaveLoadingView.setProgress(4);
        mWaveLoadingView.start();
        // Registering a listener makes the loading view clickable, so taps on it are consumed
        // there and do nothing.
        mWaveLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mImage.setAlpha(1f);
        // Passes true to start(memoryOnly); showViews later calls loadImage(false) if no image was
        // shown.
        loadImage(true);
    }

    @Override
    protected void setViewActions() {
        // Looks up mOnSingleTapListener at tap time, so setOnSingleTapListener works whether it is
        // called before or after the views exist.
        mImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirm() {
                if (mOnSingleTapListener != null) {
                    mOnSingleTapListener.onSingleTapConfirm();
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Rotation goes back to 0 every time the fragment starts.
        mRatation = 0;
        super.onStart();
    }

    public void showViews() {
        if (mWaveLoadingView != null) {
            mWaveLoadingView.setVisibility(View.VISIBLE);
        }
        // Reached while nothing is shown, such as after the first load in initViews produced no
        // image.
        if (!isImageShown) {
            loadOrigin();
        }
    }

    /**
     * Order of preference: the preview drawable kept from an earlier call, then the bmiddle
     * bitmap, the thumbnail, and last the GIF thumbnail; if all are null, setPreviewImage(Bitmap)
     * clears the display state.
     */
    public void loadPreview() {
        if (!setPreviewImage(mPreviewDrawable)) {
            PicassoImageLoader loader = PicassoImageLoader.with(AppData.getContext());
            Bitmap previewBitmap = null;
            if ((previewBitmap = loader.fetchBmiddle(mMiddleImageUrl)) == null) {
                previewBitmap = loader.fetchThumbnail(mThumbImageUrl);
                if (previewBitmap == null) {
                    previewBitmap = loader.fetchGifThumbnail(mThumbImageUrl);
                }
            }
            setPreviewImage(previewBitmap);
        }
    }

    public void loadOrigin() {
        loadImage(false);
    }

    /**
     * Returns true when an original URL exists and a drawable is shown; no cache is consulted.
     */
    public boolean originImageCacheExists() {
        return mOriginImageUrl != null && isImageShown;
    }

    public void saveToDisk() {
        if (mOriginImageUrl != null && originImageCacheExists() && mSaveImageTask == null) {
            mSaveImageTask = new SaveImageTask();
            mSaveImageTask.execute(mOriginImageUrl);
        }
    }

    public void setRotationDegree(int degree) {
        mRatation = degree;
        if (mImage != null) {
            // Only the view's angle is reduced: setting 450 stores 450 and rotates the view to 90.
            mImage.rotateTo(mRatation % 360);
        }
    }

    public int getRotationDegree() {
        return mRatation;
    }

    public LargeImageViewTouch getImageView() {
        return mImage;
    }

    public ImageViewTouch.OnImageViewTouchSingleTapListener getOnSingleTapListener() {
        return mOnSingleTapListener;
    }

    public void setOnSingleTapListener(ImageViewTouch.OnImageViewTouchSingleTapListener listener) {
        this.mOnSingleTapListener = listener;
    }

    public boolean isImageDownloading() {
        return mIsDownloading;
    }

    public void reloadOrigin() {
        if (!mIsDownloading && mOriginImageUrl != null) {
            // Both progress parts restart at 0 so the bar starts over for this download.
            realProgress = 0;
            fakeProgress = 0;
            ImageDownloader.with(AppData.getContext())
                    .load(mOriginImageUrl)
                    .listen(new LoadImageListener())
                    .startWithoutCache();
        }
    }

    /**
     * Null clears display state through setImage(null); otherwise the bitmap is wrapped with
     * system resources and handed to the Drawable overload.
     */
    private void setPreviewImage(Bitmap bmp) {
        if (bmp == null) {
            setImage(null);
        } else {
            setPreviewImage(new BitmapDrawable(Resources.getSystem(), bmp));
        }
    }

    /**
     * Stores the drawable for reuse and pushes it into the view. It then calls setImage(null), so
     * loadImage, showViews and saveToDisk do not treat the preview as the shown original, and dims
     * the view to 0.9. Returns false only for null.
     */
    private boolean setPreviewImage(Drawable drawable) {
        boolean isSet = false;
        if (drawable != null) {
            mPreviewDrawable = drawable;
            setImage(mPreviewDrawable);
            setImage(null);
            if (mImage != null) {
                mImage.setAlpha(0.9f);
            }
            isSet = true;
        }
        return isSet;
    }

    /**
     * Null clears the state; a missing view leaves the drawable unstored and isImageShown false;
     * otherwise the drawable is configured into the view and recorded.
     */
    private void setImage(Drawable drawable) {
        if (drawable == null) {
            isImageShown = false;
            mDisplayDrawable = null;
        } else if (mImage == null) {
            isImageShown = false;
        } else {
            setTouchImage(drawable, mImage);
            mDisplayDrawable = drawable;
            isImageShown = true;
        }
    }

    /**
     * Reapplying an already decoded drawable avoids a second fetch; a download starts only when
     * none is running and a URL exists.
     */
    private void loadImage(boolean memoryOnly) {
        if (mDisplayDrawable != null) {
            setImage(mDisplayDrawable);
        } else if (mIsDownloading == false && mOriginImageUrl != null) {
            ImageDownloader.with(AppData.getContext())
                    .load(mOriginImageUrl)
                    .listen(new LoadImageListener())
                    .start(memoryOnly);
        }
    }

    /**
     * Used for results not taken from the network: the bar fades only when a drawable actually got
     * shown.
     */
    private void initProgressBarVisibility() {
        if (originImageCacheExists() && mWaveLoadingView != null) {
            fadeOutProgressBar();
        }
    }

    private void cancelAllAnimators() {
        if (mFakeProgressAnimator != null) {
            mFakeProgressAnimator.cancel();
            mFakeProgressAnimator = null;
        }
    }

    private void fadeOutProgressBar() {
        // The fake animator must stop first, because each of its frames calls setFakeProgress and
        // updateProgress would set alpha back to 1 during the fade.
        cancelAllAnimators();
        if (mWaveLoadingView != null) {
            mWaveLoadingView.animate()
                    .alpha(0f)
                    .setDuration(PROGRESS_FADE_ANIMATE_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // updateProgress makes the bar visible again if more progress arrives
                            // later.
                            mWaveLoadingView.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    private void updateProgress() {
        // Skipped while the fragment is not visible to the user; the stored values are used on the
        // next update.
        if (getUserVisibleHint() && mWaveLoadingView != null) {
            mWaveLoadingView.setVisibility(View.VISIBLE);
            mWaveLoadingView.setAlpha(1f);
            // Example: fake 125 + real 375 = 500 reaches PROGRESS_MAX, so the bar is pinned at 500
            // and fades out.
            int progress = realProgress + fakeProgress;
            mWaveLoadingView.setProgress(progress);
            if (progress >= PROGRESS_MAX) {
                mWaveLoadingView.setProgress(PROGRESS_MAX);
                fadeOutProgressBar();
            }
        }
    }

    /**
     * ObjectAnimator in onContentLength drives this setter and getter through the property name
     * "fakeProgress", so their names must match it.
     */
    public void setFakeProgress(int progress) {
        fakeProgress = progress;
        updateProgress();
    }

    public int getFakeProgress() {
        return fakeProgress;
    }

    /**
     * Picks fit mode and zoom limits from the drawable size against the screen's pixel size and
     * hands the result to the view.
     */
    private static void setTouchImage(Drawable drawable, LargeImageViewTouch imageView) {
        ImageViewTouchBase.FitMode fitMode;
        // maxZoom stays -1 unless the small-image branch sets it, and is passed unchanged to
        // setImageDrawable.
        float minZoom = 1.0f, maxZoom = -1.0f;
        boolean allowScroll = true;
        imageView.setFitToScreen(true);
        // A tiled drawable carries its own display rectangle, which the view is given before
        // sizing.
        if (drawable instanceof TileWrapper.TileDrawable) {
            imageView.fillDisplayRect(((TileWrapper.TileDrawable) drawable).getDisplayRect());
        }
        // Sizes are read through a RotateDrawable at angle 0, and the view later receives that
        // wrapper.
        RotateDrawable rd = new RotateDrawable(drawable, 0);
        int w = rd.getWidth(), h = rd.getHeight();
        // GIFs and images with a side larger than the maximum texture size are drawn on a software
        // layer.
        if (drawable instanceof GifDrawable || (w > MaxTextureSize || h > MaxTextureSize)) {
            LayerUtils.setSoftwareLayer(imageView, true);
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        final int sw = dm.widthPixels, sh = dm.heightPixels;
        // If either side is below the screen size, the starting minZoom is width over screen
        // width, e.g. 800 / 1080 = 0.74; it is clamped to 0.6..1 later.
        if (w < sw || h < sh) {
            minZoom = (float) w / sw;
        }
        // On a 1080x1920 screen: 1000x3000 has h/w 3 >= 1.3, so it is tall; 6000x1200 has w/h 5
        // and h/sh 0.625, so it is a strip; 800x600 is small, with maxZoom 2 * 1080 / 800 = 2.7.
        if ((float) h / w >= 1.3f) {
            // tall image.
            fitMode = ImageViewTouchBase.FitMode.FitToWidth;
            minZoom = 1.0f;
        } else if ((float) w / h > 3.0f && (float) h / sh > 0.5f) {
            // strip image.
            fitMode = ImageViewTouchBase.FitMode.FitToHeight;
        } else if (h <= sh && w <= sw) {
            // small image
            fitMode = ImageViewTouchBase.FitMode.FitToWidth;
            minZoom = 1.0f;
            maxZoom = 2f * sw / w;
        } else {
            // normal image.
            fitMode = ImageViewTouchBase.FitMode.FitToScreen;
        }
        // The strip example gets minZoom 6000 / 1080 = 5.6 above, and this cuts it to 1.
        if (minZoom < 0.6f) {
            minZoom = 0.6f;
        } else if (minZoom > 1f) {
            minZoom = 1f;
        }
        // Scrolling is off for FitToScreen and FitToOrigin and on for the width or height fits.
        allowScroll = fitMode.equals(ImageViewTouchBase.FitMode.FitToOrigin)
                || fitMode.equals(ImageViewTouchBase.FitMode.FitToScreen) ? false : true;
        imageView.setFitMode(fitMode);
        imageView.setMinZoom(minZoom);
        imageView.setImageDrawable(rd, allowScroll, null, maxZoom);
    }

    /**
     * If decodeImageBounds returns false, every size check is skipped and a bitmap sampled to the
     * display width is returned.
     */
    private static Drawable decode(byte[] data) {
        // check bounds first.
        int[] outBounds = {1024, 1024};
        boolean checked = DecodeUtils.decodeImageBounds(data, outBounds);
        Point pt = CommonUtils.getDislayRealSize(AppData.getContext());

        if (checked) {
            boolean isGif = ImageFormatUtils.isGif(data);
            // Integer ratio of image width to display width, e.g. 3000 / 1080 = 2; it is 0 for
            // images narrower than the display.
            int wsampleSize = outBounds[0] / pt.x;
            boolean isTooLarge = outBounds[0] >= MaxTextureSize || outBounds[1] >= MaxTextureSize;
            // Example: 3000x4000 on a 1080-wide display gives 2 with height >= width, so it is too
            // wide; 1000x3500 on a 1920-tall display is too long, since 3500 >= 3000 and 3500 >
            // 1920.
            boolean isTooWide = wsampleSize >= 2
                    && outBounds[1] >= outBounds[0];
            boolean isTooLong = outBounds[1] >= outBounds[0] * 3
                    && outBounds[1] > pt.y;
            // A non-GIF that meets any size test is tiled, and the result is null when no tiles
            // are produced.
            if (!isGif && (isTooLarge || isTooWide || isTooLong)) {
                return loadLargeImage(data, wsampleSize);
            } else if (isGif) {
                // retry after freeing cache memory on OutOfMemoryError
                try {
                    return new GifDrawable(data);
                } catch (IOException e) {
                } catch (OutOfMemoryError noSuchLuck) {
                    GeneralMemoryCache.trimCache();
                    try {
                        return new GifDrawable(data);
                    } catch (IOException e2) {
                    } catch (OutOfMemoryError noLuck) {
                        GeneralMemoryCache.clearGeneralMemoryCache();
                        try {
                            return new GifDrawable(data);
                        } catch (IOException | OutOfMemoryError e) {
                            return null;
                        }
                    }
                }
            }
        }
        // Reached when the bounds check fails, for ordinary non-GIF images, and for GIFs whose
        // first or second decode threw IOException.
        return new BitmapDrawable(Resources.getSystem(), GeneralMemoryCache.decodeSampledBitmap(data, pt.x, 0));
    }

    /**
     * Decodes the image into tiles using a recommended size of half and a quarter of the max
     * texture size, with optional subsampling; returns null when no tiles result.
     */
    private static Drawable loadLargeImage(byte[] bytes, int wsampleSize) {
        Drawable drawable = null;
        int[] recommendSize = {MaxTextureSize / 2, MaxTextureSize / 4};
        BitmapFactory.Options opts = DecodeUtils.getDefaultOptions();
        // inSampleSize changes only above 1; 0 or 1 keep the default options.
        if (wsampleSize > 1) {
            opts.inSampleSize = wsampleSize;
        }
        TileWrapper.TileImage tlist = DecodeUtils.decodeBitmapTiles(bytes, recommendSize, opts);
        if (tlist != null && tlist.size() > 0) {
            drawable = new TileWrapper.TileDrawable(tlist);
            final TileWrapper.TileDrawable drawable2 = ((TileWrapper.TileDrawable) drawable);
            // Set through a static call on BitmapRegionTile, so each large image replaces the
            // manager used by tiles; its freeCacheMemory calls recycleInvisibleImages on this
            // drawable and requests garbage collection.
            TileWrapper.BitmapRegionTile.setBimtapCacheManager(new TileWrapper.IBitmapCacheManager() {
                @Override
                public boolean add(String key, Bitmap bmp) {
                    if (bmp != null) {
                        GeneralMemoryCache.addBitmapToCache(key, bmp);
                    }
                    // Reports success even for a null bitmap, which is not stored.
                    return true;
                }

                @Override
                public Bitmap get(String key) {
                    return GeneralMemoryCache.getBitmap(key);
                }

                @Override
                public void freeCacheMemory() {
                    drawable2.recycleInvisibleImages();
                    System.gc();
                }

                @Override
                public boolean containsKey(String key) {
                    return GeneralMemoryCache.getBitmap(key) != null;
                }
            });
            // The first display rect spans the tile image's full width and height; setTouchImage
            // passes it to the view.
            Rect rect = new Rect(0, 0, ((TileWrapper.TileDrawable) drawable).getTileImage().getTileWidth(),
                    ((TileWrapper.TileDrawable) drawable).getTileImage().getTileHeight());
            ((TileWrapper.TileDrawable) drawable).setDisplayRect(rect);
        }
        return drawable;
    }


    /**
     * Download callbacks: onPreConnect sets mIsDownloading, and onPostLoad or onError clears it.
     */
    private class LoadImageListener implements TaskListener {
        @Override
        public void onPreLoad() {
            // A preview is attempted only once the view exists.
            if (mImage != null) {
                loadPreview();
            }
        }

        @Override
        public void onPreConnect() {
            mIsDownloading = true;
        }

        @Override
        public void onContentLength(int contentLength) {
            cancelAllAnimators();
            mWaveLoadingView.setVisibility(View.VISIBLE);
            // Duration = min(contentLength / default, 0.75 * default) ms. With a default of 800,
            // 100000 bytes give min(125, 600) = 125 ms and 1000000 bytes give min(1250, 600) = 600
            // ms.
            int animateDuration =
                    Math.round(Math.min(
                            (float) contentLength / FAKE_PROGRESS_ANIMATE_DEFAULT_DURATION,
                            (float) FAKE_PROGRESS_ANIMATE_DEFAULT_DURATION * 0.75f));
            // Animates fakeProgress from its current value up to 125 by calling setFakeProgress on
            // each frame.
            mFakeProgressAnimator = ObjectAnimator.ofInt(ViewImageFragment.this, "fakeProgress", fakeProgress, (int) (PROGRESS_MAX * FAKE_PROGRESS_ANIMATE_END_PROP));
            mFakeProgressAnimator.setDuration(animateDuration);
            mFakeProgressAnimator.setInterpolator(new DecelerateInterpolator());
            mFakeProgressAnimator.start();
        }

        @Override
        public void onProgress(Integer... progressValues) {
            // progressValues[0] over progressValues[1] is mapped onto 0..500 and then scaled into
            // the 375 not covered by fake progress; 50 of 100 gives 250, then 187.
            int progressValue = (int) ((float) progressValues[0] / progressValues[1] * PROGRESS_MAX);
            realProgress = (int) (progressValue * (1f - FAKE_PROGRESS_ANIMATE_END_PROP));
            updateProgress();
            // mIsDownloading is already true from onPreConnect; it is kept true here.
            mIsDownloading = true;
        }

        @Override
        public void onPostLoad(Entry cacheEntry, DataFrom dataFrom) {
            byte[] data = cacheEntry.getData();
            // decode may return null, which setImage treats as clearing the display.
            setImage(decode(data));
            mImage.setAlpha(1f);
            // Network results fade the bar directly; other results fade it only when an image got
            // shown.
            if (dataFrom.equals(DataFrom.NETWORK)) {
                fadeOutProgressBar();
            } else {
                initProgressBarVisibility();
            }
            mIsDownloading = false;
        }

        @Override
        public void onError(String errMsg) {
            // Hiding the bar and clearing the flag lets loadImage or reloadOrigin try again.
            Toast.makeText(AppData.getContext(), R.string.toast_view_image_load_error, Toast.LENGTH_SHORT).show();
            fadeOutProgressBar();
            mIsDownloading = false;
        }
    }

    /**
     * Copies the cached original to the download folder off the UI thread, then reports the path
     * on the UI thread.
     */
    private class SaveImageTask extends AsyncTask<String, Void, Boolean> {
        private String mDstFilePath;

        private boolean saveCachedImageInWorkerThread(String url) {
            boolean isSaveSuccess = true;
            // The file name is the URL path with every slash removed, e.g. /large/abc.jpg becomes
            // largeabc.jpg.
            String fp = Uri.parse(url).getPath().replace("/", "");
            String dstFilePath = SavePathManager.getDownloadImageFilePath(fp);
            mDstFilePath = dstFilePath;
            File file = new File(dstFilePath);
            // An existing file counts as success with no copy and no media-store insert, so the
            // success toast still shows.
            if (!file.exists()) {
                Entry entry = ImageDownloader.with(AppData.getContext()).seekCache(url);
                // Fails when the cache has no entry for the URL or the copy fails; the path is
                // already stored then, but a false result shows no toast.
                if (entry != null && FileUtils.copy(entry.getData(), dstFilePath, true)) {
                    ContentValues contentValues = new ContentValues();
                    ContentResolver contentResolver = AppData.getContext().getContentResolver();
                    contentValues.put(MediaStore.MediaColumns.DATA, mDstFilePath); // path of the file to be added
                    contentValues.put(MediaStore.MediaColumns.TITLE, url);
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, url);
                    // A bounds-only decode reads the MIME type without allocating pixels;
                    // image/png is used when none is found.
                    BitmapFactory.Options boundsOpts = new BitmapFactory.Options();
                    boundsOpts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(entry.getData(), 0, entry.getData().length, boundsOpts);
                    String mime = boundsOpts.outMimeType != null ? boundsOpts.outMimeType : "image/png";
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                } else {
                    isSaveSuccess = false;
                }
            }
            return isSaveSuccess;
        }

        private void showSaveSuccessToast(String filePath) {
            String succTxt = String.format(AppData.getString(R.string.save_success), filePath);
            Toast.makeText(AppData.getContext(), succTxt, Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return saveCachedImageInWorkerThread(params[0]);
        }

        @Override
        protected void onCancelled() {
            mDstFilePath = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // mSaveImageTask is reset on both outcomes, so another save can start.
            if (result && mDstFilePath != null) {
                showSaveSuccessToast(mDstFilePath);
            }
            mSaveImageTask = null;
        }

    }

}
