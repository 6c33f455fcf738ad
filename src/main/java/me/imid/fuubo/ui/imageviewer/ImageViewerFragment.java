/*
 * Shows one picture of a status inside a pager page. The page starts out empty, downloads the
 * original URL taken from the fragment arguments and reports progress on a bar that runs from 0 to
 * 500. When the file arrives, a GIF with more than one frame goes to the GIF view and any other
 * file goes to the subsampling scale view. Only the most recently created load listener may change
 * the UI. mIsOriginImageShown controls reloading, saving and whether the progress bar is shown.
 * initView must run first, because it binds the views and reads the URLs.
 */
package me.imid.fuubo.ui.imageviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.davemorrissey.labs.subscaleview.ConfigurationFactory;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.bitmap_recycle.BitmapPool;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.DebugLog;
import me.imid.common.utils.FileUtils;
import me.imid.common.utils.ViewUtils;
import me.imid.common.utils.threadpool.ThreadPool;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.supportcompat.GifInfoUtil;
import me.imid.fuubo.type.weibo.StatusPicUrls;
import me.imid.fuubo.ui.adapter.ViewImageFragmentAdapter;
import me.imid.fuubo.ui.imageviewer.gif.FuuboGifImageView;
import me.imid.fuubo.ui.imageviewer.scaleimage.FuuboScaleImageView;
import me.imid.fuubo.utils.SavePathManager;
import me.imid.fuubo.utils.decode.ImageFormatUtils;
import me.imid.ui.utils.imagedownloader.ImageDownloader;
import me.imid.ui.utils.imagedownloader.TaskListener;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 查看大图页面的Fragment，有大图/动画图两种模式，支持超级大图的tiling设置.
 */
public final class ImageViewerFragment extends BaseImageViewerFragment {

    /**
     * ensureDisplayMode treats NOTHING like IMAGE and shows the scale view, which is then empty;
     * the edge checks treat NOTHING like GIF.
     */
    private static final int DISPLAY_MODE_NOTHING  = -1;
    private static final int DISPLAY_MODE_IMAGE    = 0;
    private static final int DISPLAY_MODE_GIF      = 1;

    @IntDef({DISPLAY_MODE_NOTHING, DISPLAY_MODE_IMAGE, DISPLAY_MODE_GIF})
    @interface DisplayMode {}

    static {
        // Runs once when the class loads, so every scale view in the process runs its tasks on the
        // shared thread pool and gets tile bitmaps from the shared pool; the anonymous pool only
        // forwards get and put.
        ConfigurationFactory.registerAsyncTaskExecutor(ThreadPool.THE_EXECUTOR);
        ConfigurationFactory.registerBitmapPoolImpl(new BitmapPool() {
            @Override
            public Bitmap get(int w, int h, Bitmap.Config c) {
                return moe.melrivio.support.utils.memory.bitmap_recycle.BitmapPool.get().get(w, h, c);
            }

            @Override
            public boolean put(Bitmap bitmap) {
                return moe.melrivio.support.utils.memory.bitmap_recycle.BitmapPool.get().put(bitmap);
            }
        });
    }

    @Bind(R.id.progressBar)
    NumberProgressBar mLoadingProgressBar;
    @Bind(R.id.scale_image_view)
    FuuboScaleImageView mScaleView;
    @Bind(R.id.gif_view)
    FuuboGifImageView mGifView;

    /**
     * Of these, only mOriginImageUrl is downloaded, saved and checked by the load and save
     * methods.
     */
    private String            mOriginImageUrl, mMiddleImageUrl, mThumbImageUrl;
    /**
     * Scaled to the range 0 to 500 by onProgress, to match the bar maximum set in updateProgress.
     */
    private int               realProgress;       // 设置给progressbar的progress
    private int               mDisplayMode  = DISPLAY_MODE_NOTHING;
    private SaveImageTask     mSaveImageTask                 = null;
    private int               mRotation                      = 0;      // 顺时针角度
    /**
     * Becomes true on the first progress callback, not when a request starts, and is cleared after
     * a readable file or an error; while it is true, loadOrigin and reloadOrigin do nothing.
     */
    private boolean           mIsOriginImageDownloading      = false;
    /**
     * Set by a GIF drawable being attached or by the scale view's onImageLoaded; reset by
     * setPreview and setImage before each new image.
     */
    private boolean           mIsOriginImageShown            = false;
    /**
     * checkSelfLatest compares listeners against this field, so replacing it makes callbacks from
     * earlier downloads no-ops.
     */
    private LoadImageListener mLoadImageListenerRef          = null;

    private static class SaveImageTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Held weakly so the running task does not keep the fragment alive; the toast and the
         * reset of mSaveImageTask are skipped once it is collected.
         */
        private final WeakReference<ImageViewerFragment> mFragmentRef;
        private String mDstFilePath;

        public SaveImageTask(@NonNull ImageViewerFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        private boolean saveCachedImageInWorkerThread(String url) {
            // The file name is the URL path with its slashes removed, e.g. a path of
            // /large/abc.jpg becomes largeabc.jpg in the download folder.
            String dstPath = SavePathManager.getDownloadImageFilePath(Uri.parse(url).getPath().replace("/", ""));
            mDstFilePath = dstPath;
            File dstFile = new File(dstPath);
            boolean copyOk = true;
            // If the destination already exists, nothing is copied and the method still returns
            // true, so the success toast names the existing file.
            if (!dstFile.exists()) { // 不存在的时候，直接复制已经存在的缓存图片到目标目录
                File cacheFile = ImageDownloader.with(AppData.getContext()).seekCache(url);
                if (cacheFile.exists() && FileUtils.copy(cacheFile.getAbsolutePath(), dstPath, true)) {
                    // The media store entry is written only after the cache file exists and the
                    // copy has succeeded.
                    CommonUtils.insertImageInfoIntoSystemMediaStoreByFilePath(url, mDstFilePath);
                } else {
                    copyOk = false;
                }
            }
            return copyOk;
        }

        private void showSaveSuccessToast(String savePath) {
            String text = String.format(AppData.getString(R.string.save_success), savePath);
            if (mFragmentRef.get() != null) {
                mFragmentRef.get().showToast(text);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return saveCachedImageInWorkerThread(params[0]);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after cancellation, so only the
            // path is cleared here.
            mDstFilePath = null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A successful result also needs a non-null path, which onCancelled clears.
            if (result && mDstFilePath != null) {
                showSaveSuccessToast(mDstFilePath);
            }

            if (mFragmentRef.get() != null) {
                // Clearing the field lets saveToDisk start another save.
                mFragmentRef.get().mSaveImageTask = null;
            }
        }
    }

    /**
     * Fills the bar to realProgress out of 500. Once it reaches the end, the bar fades out if this
     * page is visible to the user; otherwise it is hidden at once without animating.
     */
    private void updateProgress() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            int progress = realProgress;
            int max = 500;
            mLoadingProgressBar.setMax(max); // 设置最大进度
            mLoadingProgressBar.setProgress(progress);
            if (progress >= max) {
                mLoadingProgressBar.setProgress(max);
                if (getUserVisibleHint()) {
                    fadeOutProgressBar(); // 渐隐去掉
                } else {
                    ViewUtils.setViewVisibility(mLoadingProgressBar, View.INVISIBLE);
                }
            }
        }
    }

    /**
     * If there are no arguments or no parcelable, the URLs stay null, and loadOrigin and
     * reloadOrigin then do nothing.
     */
    private void parseArguments() {
        Bundle b = getArguments();
        if (b != null) {
            StatusPicUrls picUrls = b
                    .getParcelable(ViewImageFragmentAdapter.FragmentData.BUNDLE_DATA_PIC_URLS);
            if (picUrls != null) {
                mOriginImageUrl = picUrls.getOriginal_pic();
                mMiddleImageUrl = picUrls.getBmiddle_pic();
                mThumbImageUrl = picUrls.getThumbnail_pic();
            }
        }
    }

    private void setDisplayMode(@DisplayMode int mode) {
        mDisplayMode = mode;
    }

    /**
     * A null or recycled bitmap selects NOTHING mode. loadPreview only ever passes null, so in
     * practice this clears the shown flag and puts the empty scale view in front.
     */
    private void setPreview(Bitmap previewBmp) {
        mIsOriginImageShown = false;
        if (previewBmp == null || previewBmp.isRecycled()) {
            previewBmp = null;
            setDisplayMode(DISPLAY_MODE_NOTHING);
        } else {
            setDisplayMode(DISPLAY_MODE_IMAGE);
        }

        ensureDisplayMode();

        if (previewBmp != null) {
            mScaleView.setImage(ImageSource.cachedBitmap(previewBmp));
        }
    }

    private void setImage(String filePath) { // 多帧GIF用GifView显示，其他用缩放控件显示
        mIsOriginImageShown = false;
        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            setDisplayMode(DISPLAY_MODE_NOTHING);
        } else {
            boolean isGIF = ImageFormatUtils.isGIF(filePath);
            int displayMode;
            // A GIF with one frame is shown as a still image in the scale view; only animated GIFs
            // use the GIF view.
            if (isGIF && GifInfoUtil.getNumberOfFrames(imageFile) > 1) {
                displayMode = DISPLAY_MODE_GIF;
            } else {
                displayMode = DISPLAY_MODE_IMAGE;
            }
            setDisplayMode(displayMode);
            ensureDisplayMode();

            // Branches on the field just set above; NOTHING cannot occur here because the file
            // exists.
            if (mDisplayMode == DISPLAY_MODE_IMAGE) {
                ImageSource source = ImageSource.uri("file:///" + filePath);
                // The GIF source has tiling turned off only when the app setting asks for that.
                if (isGIF && AppData.SubSamplingImageView.shouldDisableTilingForGIF()) {
                    source.tilingDisabled();
                }
                mScaleView.setImage(source);

                // The listener is attached after setImage; its onReady sets the zoom limits and
                // its onImageLoaded marks the origin as shown.
                setupScaleViewConfig();
            } else if (mDisplayMode == DISPLAY_MODE_GIF) {
                try {
                    mGifView.setImageDrawable(new GifDrawable(filePath));
                    // If GifDrawable throws IOException, the flag stays false, so a later
                    // loadOrigin may start the download again.
                    mIsOriginImageShown = true;
                } catch (IOException e) {
                    DebugLog.e("set gif image, exp = %s", e);
                }
            }
        }
    }

    private void setupScaleViewConfig() {
        if (mScaleView != null) {
            mScaleView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onReady() {
                    super.onReady();
                    if (mScaleView != null) {
                        // A view size of zero means the view has not been laid out yet, and no
                        // scale is set.
                        int vHeight = mScaleView.getHeight();
                        int vWidth = mScaleView.getWidth();
                        if (vHeight <= 0 || vWidth <= 0) return;
                        int sHeight = mScaleView.getSHeight();
                        int sWidth = mScaleView.getSWidth();
                        // Compares height over width. Example: a 1000x4000 image (4.0) in a
                        // 1080x1920 view (1.78) takes the tall branch, so minScale is 1.08 and the
                        // image fills the width, starting at the top.
                        float imageAspectPort = (float) sHeight / sWidth;
                        float viewAspect = (float) vHeight / vWidth;
                        if (imageAspectPort >= viewAspect) {
                            // 长图，按宽度匹配view
                            float minScale = vWidth / (float) sWidth;
                            mScaleView.setMinScale(minScale);
                            mScaleView.setMinimumScaleType(3);
                            // 设置双击最大尺寸，不要太大，而且有意义的大于最小尺寸
                            mScaleView.setDoubleTapZoomScale(Math.max(mScaleView.getDoubleTapZoomScale(), 1.5f * minScale));
                            mScaleView.setMaxScale(Math.max(mScaleView.getDoubleTapZoomScale(), mScaleView.getMaxScale()));

                            // 设置起始显示在上方
                            mScaleView.scrollToTop();
                        } else {
                            // Wide images get a double-tap scale that depends on how short they
                            // are next to the view. Example: a 2000x150 image in a 1080x1920 view
                            // has minScale 0.54; 150 is at most 192, so maxScale is min(12.8,
                            // 1.188), which is 1.188.
                            float maxScale = mScaleView.getMaxScale();
                            float minScale = vWidth / (float) sWidth;
                            if (sHeight <= vHeight / 10.0f) {
                                maxScale = Math.min(vHeight / (float) sHeight, minScale * 2.2f);
                            } else if (sHeight <= vHeight / 5.0f) {
                                maxScale = Math.min(vHeight / (float) sHeight, minScale * 1.8f);
                            } else if (sHeight <= vHeight / 3.0f) {
                                maxScale = vHeight * 0.66f / (float) sHeight;
                            } else {
                                maxScale = vHeight / (float) sHeight;
                            }
                            // 设置长短边都可以缩放
                            if (minScale < maxScale) {
                                mScaleView.setMinScale(minScale);
                                mScaleView.setDoubleTapZoomScale(maxScale);
                                mScaleView.setMaxScale(Math.max(maxScale, mScaleView.getMaxScale()));
                            }
                        }
                    }
                }

                @Override
                public void onImageLoaded() {
                    super.onImageLoaded();
                    // In image mode the flag turns true here, so saving and the progress-bar
                    // checks depend on the scale view finishing a load.
                    mIsOriginImageShown = true;
                }
            });
        }
    }

    /**
     * Does nothing until both views are bound. The chosen view is shown at full alpha with the
     * stored rotation, and the other view is set to GONE.
     */
    private void ensureDisplayMode() {
        if (mScaleView != null && mGifView != null) {
            if (mDisplayMode == DISPLAY_MODE_IMAGE || mDisplayMode == DISPLAY_MODE_NOTHING) {
                if (mScaleView.getVisibility() != View.VISIBLE) {
                    mScaleView.setVisibility(View.VISIBLE);
                }
                if (mScaleView.getAlpha() < 1.0f) {
                    mScaleView.setAlpha(1.0f);
                }
                mScaleView.setRotation(mRotation);

                // 隐藏另一个view
                mGifView.setVisibility(View.GONE);
            } else if (mDisplayMode == DISPLAY_MODE_GIF) {
                if (mGifView.getVisibility() != View.VISIBLE) {
                    mGifView.setVisibility(View.VISIBLE);
                }
                if (mGifView.getAlpha() < 1.0f) {
                    mGifView.setAlpha(1.0f);
                }
                mGifView.setRotation(mRotation);

                mScaleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels only the progress bar animation, so a fade still running from an earlier load cannot
     * hide the bar for a new one.
     */
    private void cancelAllAnimators() {
        ViewUtils.cancelViewAnimation(mLoadingProgressBar);
    }

    /**
     * The fade leaves alpha at 0; onContentLength sets it back to 1 before the bar is reused.
     */
    private void fadeOutProgressBar() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ViewUtils.setViewVisibility(mLoadingProgressBar, View.GONE);
                }
            });
        }
    }

    /**
     * Called when paging onto this fragment: the bar is hidden if the image is already shown or
     * the bar is full, and made visible otherwise.
     */
    private void onVisibleToUser() {
        if (mIsOriginImageShown) {
            ViewUtils.setViewVisibility(mLoadingProgressBar, View.GONE);
        } else {
            if (mLoadingProgressBar != null) {
                if (mLoadingProgressBar.getProgress() >= mLoadingProgressBar.getMax()) {
                    ViewUtils.setViewVisibility(mLoadingProgressBar, View.GONE);
                } else {
                    ViewUtils.setViewVisibility(mLoadingProgressBar, View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden changes nothing; only becoming visible updates the bar.
        if (isVisibleToUser) {
            onVisibleToUser();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_imageviewer;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Binding runs ImageViewerFragment$$ViewBinder; the click listeners below need the views
        // it sets.
        ButterKnife.bind(this, view);

        // 单击图片关闭页面
        View.OnClickListener onImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single tap on either view closes the hosting activity, if there is one.
                if (getActivity() != null) getActivity().finish();
            }
        };
        mScaleView.setOnClickListener(onImageClickListener);
        mGifView.setOnClickListener(onImageClickListener);

        parseArguments();
    }//end : initView

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The animation is paused so it does not keep running once the view is destroyed.
        if (DISPLAY_MODE_GIF == mDisplayMode && mGifView != null && mGifView.getDrawable() != null
                && mGifView.getDrawable() instanceof GifDrawable
                && ((GifDrawable) mGifView.getDrawable()).canPause()) {
            ((GifDrawable) mGifView.getDrawable()).pause();
        }
        if (mScaleView != null) {
            // Detaching the listener stops onReady and onImageLoaded from touching the fragment
            // after its view is gone.
            mScaleView.setOnImageEventListener(null);
        }
    }

    /**
     * @return true if current view cannot scroll further to the left.
     */
    public boolean reachTheLeftEdge() {
        // NOTHING and GIF modes report being at the edge, because neither view scrolls; in IMAGE
        // mode an unbound scale view reports false.
        boolean atEdge = true;
        if (mDisplayMode == DISPLAY_MODE_IMAGE) {
            atEdge = mScaleView == null ? false : mScaleView.reachLeftEdge();
        } else if (DISPLAY_MODE_GIF == mDisplayMode) {
        }
        return atEdge;
    }

    /**
     * @return true if current view cannot scroll further to the right.
     */
    public boolean reachTheRightEdge() {
        // Follows the same rules as reachTheLeftEdge, using the scale view's right edge.
        boolean atEdge = true;
        if (mDisplayMode == DISPLAY_MODE_IMAGE) {
            atEdge = mScaleView == null ? false : mScaleView.reachRightEdge();
        } else if (DISPLAY_MODE_GIF == mDisplayMode) {
        }
        return atEdge;
    }

    public void loadPreview() {
        // 一般说来，只要进过一次这个函数，原图肯定没有显示，因为覆盖了图源
        // 于是这里要注意重置
        if (!mIsOriginImageShown) {
            setPreview(null); // 重置，保证之后可以正常加载原图
        }
    }

    public void loadOrigin() {
        // 原图未显示且未在下载时才加载
        if (!mIsOriginImageShown && !mIsOriginImageDownloading && mOriginImageUrl != null) {
            // Unlike reloadOrigin, this calls start() rather than startWithoutCache() and keeps
            // realProgress as it was.
            ImageDownloader.with(AppData.getContext())
                    .load(mOriginImageUrl)
                    .listen(newLoadImageListener())
                    .start();
        }
    }

    @MainThread
    private LoadImageListener newLoadImageListener() {
        mLoadImageListenerRef = new LoadImageListener();
        return mLoadImageListenerRef;
    }

    /**
     * Makes the bar visible, then starts the original download unless it is already shown.
     */
    public void showViews() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
        if (!mIsOriginImageShown) {
            loadOrigin();
        }
    }

    /**
     * Does not check mIsOriginImageShown, so an image that is already displayed can be downloaded
     * and replaced again.
     */
    public void reloadOrigin() {
        if (!mIsOriginImageDownloading && mOriginImageUrl != null) {
            // 重载原图
            realProgress = 0; // 重置进度条
            ImageDownloader.with(AppData.getContext()).load(mOriginImageUrl)
                    .listen(newLoadImageListener()).startWithoutCache();
        }
    }

    /**
     * Each UI-changing callback first checks checkSelfLatest, so callbacks from superseded
     * downloads are ignored.
     */
    private final class LoadImageListener implements TaskListener {
        @Override
        public void onPreLoad() {
            // Clears the view before loading, unless the origin is already shown, through
            // loadPreview.
            if (checkSelfLatest() && mScaleView != null) {
                loadPreview();
            }
        }

        @Override
        public void onPreConnect() {
        }

        @Override
        public void onContentLength(int length) {
            // Cancels any running fade and restores the bar's alpha, which an earlier
            // fadeOutProgressBar left at 0.
            if (checkSelfLatest()) {
                cancelAllAnimators();
                if (mLoadingProgressBar != null) {
                    mLoadingProgressBar.setAlpha(1.0f);
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onProgress(Integer... values) {
            if (checkSelfLatest()) {
                // Example: 250 of 1000 gives 0.25 * 500 = 125. With a total of 0, the float
                // division gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE
                // or 0.
                int progressValue = (int) ((float) values[0] / values[1] * 500);
                realProgress = progressValue;
                updateProgress();
                mIsOriginImageDownloading = true;
            }
        }

        @Override
        public void onPostLoad(String path) {
            if (checkSelfLatest()) {
                // The bytes are only checked for null as a readability test; when they are null,
                // nothing is displayed and both flags stay as they were.
                byte[] bytes = FileUtils.readBytes(path);
                DebugLog.d("onPostLoading, path = %s, bytes.size = %s", path, bytes==null?"null":(bytes.length));
                if (bytes != null) {
                    setImage(path);

                    fadeOutProgressBar();
                    mIsOriginImageDownloading = false;
                }
            }
        }

        @Override
        public void onPostLoad(File file) {
            if (checkSelfLatest()) {
                // The path overload checks checkSelfLatest again; the result is the same because
                // the field cannot change in between.
                onPostLoad(file.getAbsolutePath());
            }
        }

        @Override
        public void onError(String message) {
            if (checkSelfLatest()) {
                // The error leaves mIsOriginImageShown unchanged, so a later loadOrigin can retry.
                Toast.makeText(AppData.getContext(), R.string.toast_view_image_load_error,
                        Toast.LENGTH_SHORT).show();

                fadeOutProgressBar();
                mIsOriginImageDownloading = false;
            }
        }

        private boolean checkSelfLatest() {
            // 只有最新创建的listener才更新界面
            return mLoadImageListenerRef == this;
        }
    }; // end : class LoadImageListener

    public void saveToDisk() {
        // Saving needs a non-empty origin URL, an origin shown on screen and no save already
        // running; otherwise the call does nothing.
        if (!TextUtils.isEmpty(mOriginImageUrl) && originImageCacheExists() && mSaveImageTask == null) {
            mSaveImageTask = new SaveImageTask(this);
            CommonUtils.executeAsyncTask(mSaveImageTask, new String[]{mOriginImageUrl});
        }
    }

    public boolean originImageCacheExists() {
        // Checks only the in-memory flags; the cache file itself is looked up later by the save
        // task.
        return (mOriginImageUrl != null) && mIsOriginImageShown;
    }

    @Override
    public void setRotationDegree(int rotationDegree) {
        // The raw degree value is stored, and the views get it modulo 360, so 450 becomes 90. In
        // NOTHING mode the value is only stored, and ensureDisplayMode applies it later.
        mRotation = rotationDegree;
        if (mDisplayMode == DISPLAY_MODE_GIF) {
            mGifView.setVisibility(View.VISIBLE);
            mGifView.setRotation(rotationDegree % 360);
        } else if (mDisplayMode == DISPLAY_MODE_IMAGE) {
            mScaleView.setVisibility(View.VISIBLE);
            mScaleView.setRotation(rotationDegree % 360);
        }
    }

    @Override
    public int getRotationDegree() {
        return mRotation;
    }

    private void showToast(String message) {
        Toast.makeText(AppData.getContext(), message, Toast.LENGTH_SHORT).show();
    }

}//end : class ImageViewerFragment
