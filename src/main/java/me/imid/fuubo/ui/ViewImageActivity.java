/*
 * Displays one image in full screen, picked from up to three URLs (origin, middle, thumbnail)
 * passed as intent extras. onCreate shows whichever size is already cached as a preview, then
 * loads the size that suits the network. loadImage shows a cached or saved file, or downloads into
 * a ".tmp" file and renames it when the download completes. A download listener keeps a shared
 * status (1 downloading, 2 failed, 3 finished) that the save and view-original menu actions read.
 * setImage decodes the file whole or as tiles, and setImageDrawable picks a fit mode and zoom
 * limits by comparing the image size with the screen size.
 */
package me.imid.fuubo.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import me.imid.common.data.AppData;
import me.imid.common.utils.FileUtils;
import me.imid.common.utils.LayerUtils;
import me.imid.common.utils.NetworkUtils;
import me.imid.common.utils.file.DownloadListener;
import me.imid.common.utils.file.Downloader;
import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.image.cache.ImageCache;
import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseViewImageActivity;
import me.imid.fuubo.utils.SavePathManager;
import me.imid.fuubo.utils.decode.DecodeUtils;
import me.imid.fuubo.utils.decode.ImageFormatUtils;
import me.imid.fuubo.utils.images.cache.ImageCacheManager;
import me.imid.fuubo.utils.images.cache.imageType.StatusHttpImage;
import me.imid.fuubo.view.imageviewer.ImageViewTouch;
import me.imid.fuubo.view.imageviewer.ImageViewTouchBase;
import me.imid.fuubo.view.imageviewer.LargeImageViewTouch;
import me.imid.fuubo.view.imageviewer.graphics.RotateDrawable;
import me.imid.fuubo.view.imageviewer.graphics.TileWrapper;

public class ViewImageActivity extends BaseViewImageActivity implements View.OnClickListener {

    /**
     * Added to download targets so a partial file never has the final cache name; renameTmpFile
     * strips it again once the download completes.
     */
    private static final String TMP_SUFFIX = ".tmp";

    /**
     * Largest texture edge reported for OpenGL ES 2, read once when the class loads; images larger
     * than this are tiled, or rendered in software if they are GIFs.
     */
    private static int MaxTextureSize = ImageUtils.getOpengl2MaxTextureSize();

    /**
     * Intent extra keys; only the origin URL is required, and parseIntent finishes the activity
     * without it.
     */
    private final static String EXTRA_ORIGIN_IMAGE_URL = "extra_origin_image_url";
    private final static String EXTRA_MIDDLE_IMAGE_URL = "extra_middle_image_url";
    private final static String EXTRA_THUMBNAIL_URL = "extra_thumbnail_url";
    private ImageView mBtnReDownload;
    private LargeImageViewTouch mImage;
    private ProgressBar mProgressBar;
    /**
     * Running rotation in degrees, changed in steps of mRatationDegrees; it is never wrapped, only
     * the value passed to rotateTo is reduced modulo 360.
     */
    public int mRatation = 0;
    public int mRatationDegrees = 90;

    private String mOriginImageUrl;
    private String mMiddleImageUrl;
    private String mThumbImageUrl;

    /**
     * One cache per image size, filled by initImageCaches; each StatusHttpImage is built on the
     * cache for its own size.
     */
    private ImageCache mOriginImageCache;
    private ImageCache mMiddleImageCache;
    private ImageCache mThumbImageCache;

    private static String createTmpFileName(String fileName) {
        return fileName + TMP_SUFFIX;
    }

    /**
     * Cuts the suffix's four characters from the end without checking them, e.g. "a.jpg.tmp"
     * becomes "a.jpg"; a name shorter than the suffix throws StringIndexOutOfBoundsException.
     */
    private static String removeTmpSuffix(String tmpFileName) {
        return tmpFileName.substring(0, tmpFileName.length() - TMP_SUFFIX.length());
    }

    /**
     * The result of renameTo is ignored, so the returned File may not exist; the caller checks
     * exists() before using it.
     */
    private static File renameTmpFile(File file) {
        String newPath = removeTmpSuffix(file.getAbsolutePath());
        File newFile = new File(newPath);
        file.renameTo(newFile);
        return newFile;
    }

    /**
     * With no middle URL, getSuitableImage returns the origin image.
     */
    public static void startViewImage(String originUrl) {
        startViewImage(originUrl, null, null);
    }

    /**
     * Null middle or thumbnail URLs are left out of the intent, so getStringExtra returns null for
     * them in parseIntent.
     */
    public static void startViewImage(String originUrl, String middleUrl, String thumbUrl) {
        Intent intent = new Intent(AppData.getContext(), ViewImageActivity.class);
        intent.putExtra(EXTRA_ORIGIN_IMAGE_URL, originUrl);

        if (middleUrl != null) {
            intent.putExtra(EXTRA_MIDDLE_IMAGE_URL, middleUrl);
        }

        if (thumbUrl != null) {
            intent.putExtra(EXTRA_THUMBNAIL_URL, thumbUrl);
        }

        AppData.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        // Caches must exist before getPreviewImage builds images on them, and parseIntent must
        // fill the URLs that both image lookups below read.
        initImageCaches();
        findViews();
        parseIntent();

        GeneralMemoryCache.trimCache();

        // preview image
        StatusHttpImage previewImage = getPreviewImage();
        // The preview is the largest size already cached, or null when none is.
        if (previewImage != null) {
            loadImage(previewImage, false);
        }

        // loading suitable image
        StatusHttpImage suitableImage = getSuitableImage(false);
        // Skips a second load when the cached preview is already the suitable image.
        if (suitableImage != null && !suitableImage.equals(previewImage)) {
            loadImage(suitableImage, false);
        }
    }

    
    /**
     * 获取三级图片的缓存
     */
    private void initImageCaches() {
        mOriginImageCache = ImageCacheManager.getImageCache(ImageCacheManager.CACHE_WEIBO_ORIGIN_PARAMS);
        mMiddleImageCache = ImageCacheManager.getImageCache(ImageCacheManager.CACHE_WEIBO_BMIDDLE_PARAMS);
        mThumbImageCache = ImageCacheManager.getImageCache(ImageCacheManager.CACHE_WEIBO_THUMBNAIL_PARAMS);
    }

    private ActionBar mActionBar;
    private void findViews() {
        mImage = (LargeImageViewTouch) findViewById(R.id.image);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // A confirmed single tap closes the viewer.
        mImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirm() {
                finish();
            }
        });

        mActionBar = getActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tile task pool used when a large image is shown as tiles.
        TileWrapper.BaseTile.shutdownTaskPool();
    }

    private void parseIntent() {
        mOriginImageUrl = getIntent().getStringExtra(EXTRA_ORIGIN_IMAGE_URL);
        mMiddleImageUrl = getIntent().getStringExtra(EXTRA_MIDDLE_IMAGE_URL);
        mThumbImageUrl = getIntent().getStringExtra(EXTRA_THUMBNAIL_URL);

        if (mOriginImageUrl == null) {
            finish();
            return;
        }
    }

    /**
     * Resetting progress to 0 makes the next download start from an empty bar.
     */
    private void hidingProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgressBar.setProgress(0);
        }
    }

    private StatusHttpImage thumbImage = null;
    private StatusHttpImage middleImage = null;
    private StatusHttpImage originImage = null;

    /**
     * Also creates a StatusHttpImage for each URL present, which getSuitableImage reuses. Cache
     * preference goes origin, then middle, then thumbnail.
     */
    private StatusHttpImage getPreviewImage() {
        StatusHttpImage previewImg = null;
        if (mThumbImageUrl != null) {
            thumbImage = new StatusHttpImage(mThumbImageUrl, 0, 0, null, mThumbImageCache);
        }

        if (mMiddleImageUrl != null) {
            middleImage = new StatusHttpImage(mMiddleImageUrl, 0, 0, null, mMiddleImageCache);
        }

        if (mOriginImageUrl != null) {
            originImage = new StatusHttpImage(mOriginImageUrl, 0, 0, null, mOriginImageCache);
        }

        if (originImage != null && originImage.cacheExists()) {
            previewImg = originImage;
        } else if (middleImage != null && middleImage.cacheExists()) {
        	previewImg = middleImage;
        } else if (thumbImage != null && thumbImage.cacheExists())
        	previewImg = thumbImage;

        return previewImg;
    }

    private StatusHttpImage mHttpImage = null;

    /**
     * reDownload deletes the cached file first so the image is fetched again. A copy in the save
     * folder is still used instead of the network.
     */
    private void loadImage(final StatusHttpImage simage, boolean reDownload) {
        if (simage == null) {
            return;
        }
        // The image shown or downloading now; the listener, saveToDisk and isImageDownloading all
        // read this field, so a later call takes over their state.
        mHttpImage = simage;
        // 开始下载，显示进度条
        mProgressBar.setVisibility(View.VISIBLE);  
        
        mHttpImage.setDownloadListener(new DownloadListener() {

            @Override
            public void onProgressUpdate(int progress, int total) {
            	
                // 更改为下载状态
        		mHttpImage.setStatus(1);

            	// Skips updates when the total is unknown. Multiplying as float avoids int
            	// overflow on large files, e.g. 512 of 2048 bytes gives 25.
            	if (total > 0) {
            		int percent = (int) ((float) progress * 100 / total);
            		 mProgressBar.setProgress(percent);
            	}
            }

            @Override
            public void onComplete(String diskKey) {
                // diskKey is the ".tmp" path given to downloadAsync; renaming it yields the final
                // cache file that is then shown.
                File file = new File(diskKey);
                if (file.exists()) {
                    File newFile = renameTmpFile(file);
                    if (newFile.exists()) {
                        removeTmpSuffix(diskKey);

                        // 更改为下载完成状态
        				mHttpImage.setStatus(3);
        				setImage(newFile.getAbsolutePath());
        				hidingProgressBar();

    					// 隐藏重新下载按钮
    					showReDownloadIcon(false);

    					// Completes a save that was requested while the download was running or
    					// had failed.
    					if (savePicAfterDownloading) {
    	    				saveToDisk();
    					}
    					
    					// 更新查看原图按钮
    						initViewOriginBtnVisibility();

                    }
                }
            }

            @Override
            public void onError() {
				// 更改为下载失败状态
				mHttpImage.setStatus(2);
				// Status 2 makes isImageDownloading return false and makes saveToDisk retry
				// through redownloadImage.
				hidingProgressBar();
				// 显示重新下载按钮
				showReDownloadIcon(true);
            }
        });

        // 如果缓存存在，显示图片，否则下载
        String path = mHttpImage.getCachedPath();
        

        if ( path != null && reDownload) {
            new File(path).delete();
            path = null;
        }
        
    	// A file already saved by saveToDisk takes priority over the cache, even right after the
    	// cached copy was deleted.
    	String savePath = SavePathManager.getDownloadImageFilePath(mHttpImage.getDiskCacheKey());

		if (new File(savePath).exists()) {
			path = savePath;
		}

        // Shows the file directly with status 3. Otherwise it downloads asynchronously to the
        // cache path plus ".tmp", and the listener above finishes the work.
        if (path != null && new File(path).exists()) {
        	// 更改为下载完成，已从缓存显示状态
			mHttpImage.setStatus(3);
		    setImage(path);
		    hidingProgressBar();
        } else {
			// 下载到缓存目录的临时文件
        	Downloader.downloadAsync(AppData.getContext(), mHttpImage.getUrl(), createTmpFileName(mHttpImage.getImageCache().getDiskCache().createFilePath(mHttpImage.getDiskCacheKey())), mHttpImage.getDownloadListener());
        }
    }

    protected void showReDownloadIcon(boolean show) {
    	
    }
    
    /**
     * 直接设置图片
     * 
     * @param path
     *            path of image.
     */
    private void setImage(String path) {
    	
        // The Uri is used for whole decoding; the stream is only read for the bounds.
        Uri imageUri = Uri.parse(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            // Placeholder size overwritten by decodeImageBounds; if reading the bounds fails,
            // nothing is shown.
            int[] imageBounds = new int[] { 1024, 1024 };
            // read image bounds.
            boolean decodeBounds = DecodeUtils.decodeImageBounds(fis, imageBounds);
            if (decodeBounds) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                boolean isGif = ImageFormatUtils.isGif(path);
                // Integer downsampling factor against screen width, e.g. a 2160-pixel-wide image
                // on a 1080-pixel screen gives 2.
                int expectTimes = imageBounds[0] / dm.widthPixels;
                
                Drawable drawable = null;
                // Non-GIFs are tiled when an edge exceeds MaxTextureSize, or when they are at
                // least twice the screen width and not wider than tall (&& binds before ||). E.g.
                // 2400x3600 on a 1080 screen gives expectTimes 2, so it is tiled with inSampleSize
                // 2.
                if (!isGif
                        && (imageBounds[0] > MaxTextureSize || imageBounds[1] > MaxTextureSize || expectTimes >= 2
                                && imageBounds[1] >= imageBounds[0])) {
                	// load large image
                    drawable = loadLargeImage(path, expectTimes);
                } else {
                	// fitToScreen
                    drawable = DecodeUtils.decodeDrawable(this, imageUri, MaxTextureSize, MaxTextureSize);
                }

                // GIFs are never tiled, so an oversized GIF falls back to a software layer
                // instead.
                if (isGif && (imageBounds[0] > MaxTextureSize || imageBounds[1] > MaxTextureSize)) {
                	 // disable hardware rendering for large gif.
                    LayerUtils.setSoftwareLayer(mImage, true);
                }

                if (drawable != null) {
                    setImageDrawable(drawable);
                }
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) { 
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     *  计算想fit与origin之间的一个比例，FitMode设定
     */
    private void setImageDrawable(final Drawable drawable) {
        mImage.setFitToScreen(true);

        // Wrapping at 0 degrees lets rotateTo turn the image; sizes are read from the wrapper.
        RotateDrawable wrapper = new RotateDrawable(drawable, 0);

        final int width = wrapper.getWidth();
        final int height = wrapper.getHeight();

        float minScale = 1f;
        float maxScale = -1;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;

        ImageViewTouchBase.FitMode fitMode = ImageViewTouchBase.FitMode.FitToScreen;// initial the fitmode
        // When the image is narrower or shorter than the screen, min zoom starts at the width
        // ratio, e.g. 540/1080 gives 0.5, later raised to 0.6.
        if (width < screenWidth || height < screenHeight) {
            float times = width / screenWidth;
            minScale = times;
        }

        float ratio = (float) height / width;
        // Tall images, at least 1.3 times as high as wide, fit to width with min zoom 1.
        if (ratio >= 1.3f) {// 竖长
            minScale = 1f;
            fitMode = ImageViewTouchBase.FitMode.FitToWidth;
        } else if ((float) width / height > 3f && height / screenHeight > 0.5f) {// 横长
            fitMode = ImageViewTouchBase.FitMode.FitToHeight;
        } else if (height <= screenHeight && width <= screenWidth) {
            if (width / screenWidth > 0.3f) {
                minScale = 1f;
                fitMode = ImageViewTouchBase.FitMode.FitToWidth;
            } else {
                fitMode = ImageViewTouchBase.FitMode.FitToOrigin;
            }

            // 最大缩放为屏幕宽度两倍相对于图片宽度的比例
            float fitToScreenScale = screenWidth * 2 / width;
            maxScale = fitToScreenScale;
        }

        // Keeps min zoom within 0.6 to 1.
        if (minScale < 0.6f) {
            minScale = 0.6f;
        } else if (minScale > 1f) {
            minScale = 1f;
        }

        // True for FitToWidth and FitToHeight, false for FitToOrigin and FitToScreen; passed on to
        // the view with the drawable.
        boolean lock = fitMode.equals(ImageViewTouchBase.FitMode.FitToOrigin)
                || fitMode.equals(ImageViewTouchBase.FitMode.FitToScreen) ? false
                : true;

        mImage.setFitMode(fitMode);
        mImage.setMinZoom(minScale);
        mImage.setImageDrawable(wrapper, lock, null, maxScale);
    }

    /**
     * load large image
     * 
     * @param path
     *            path of image
     * @param expectTimes
     *            expected downsapling times
     */
    public Drawable loadLargeImage(String path, int expectTimes) {
        TileWrapper.TileDrawable drawable = null;
        // Each region is MaxTextureSize wide and half as tall, so one tile always fits a texture.
        int[] regionSize = new int[] { MaxTextureSize, MaxTextureSize / 2 };
        BitmapFactory.Options op = DecodeUtils.getDefaultOptions();
        
        // Subsampling applies only for factors of 2 or more; 0 and 1 decode at full size.
        if (expectTimes > 1) {
            op.inSampleSize = expectTimes;
        }
        
        TileWrapper.TileImage tileImage = DecodeUtils.decodeBitmapTiles(path, regionSize, op);
        if (tileImage != null && tileImage.size() > 0) {
            drawable = new TileWrapper.TileDrawable(tileImage);

            final TileWrapper.TileDrawable tileDrawable = drawable;
            // Static manager, replaced on every large load. Tiles store bitmaps by key in
            // GeneralMemoryCache. freeCacheMemory recycles this drawable's invisible tiles and
            // then requests garbage collection.
            TileWrapper.BitmapRegionTile.setBimtapCacheManager(new TileWrapper.IBitmapCacheManager() {

                @Override
                public boolean add(String key, Bitmap bitmap) {
                    // A null bitmap is not stored, but add still reports success.
                    if (bitmap != null) {
                        GeneralMemoryCache.addBitmapToCache(key, bitmap);
                    }
                    return true;
                }

                @Override
                public Bitmap get(String key) {
                    Bitmap bitmap = null;
                    bitmap = GeneralMemoryCache.getBitmap(key);
                    return bitmap;
                }

                @Override
                public void freeCacheMemory() {
                    tileDrawable.recycleInvisibleImages();
                    System.gc();
                }

                @Override
                public boolean containsKey(String key) {
                    return GeneralMemoryCache.getBitmap(key) != null ? true : false;
                }
            });

            // show the tiles from the top-left corner.
            Rect showRect = new Rect(0, 0, drawable.getTileImage().getTileWidth(), drawable
                    .getTileImage().getTileHeight());
            // The first view covers one tile from the top-left corner, and the view is told to
            // fill that rectangle.
            drawable.setDisplayRect(showRect);
            mImage.fillDisplayRect(showRect);
        }
        // Null when decoding produced no tiles, in which case setImage shows nothing.
        return drawable;
    }// loadLargeImage

    @Override
    public void onClick(View view) {
        int id = view.getId();
        
        // No view ids are handled yet, so every click is ignored.
        switch (id) {
            default:
                break;
        }
    }

    protected void rotateLeft() {
        // E.g. from 0 this gives -90; Java's % keeps the sign, so after five left turns -450 % 360
        // passes -90.
        mRatation -= mRatationDegrees;
        mImage.rotateTo(mRatation % 360);
    }

    protected void rotateRight() {
        mRatation += mRatationDegrees;
        mImage.rotateTo(mRatation % 360);
    }

    protected void setRotationDegree(int rotation) {
        mRatation = rotation;
        mImage.rotateTo(mRatation % 360);
    }

    protected int getRotationDegree() {
        return mRatation;
    }

    // Save image to SavePicture Path.
    
    /*
     *  保存需要分为等待下载完保存与直接保存
     */
    boolean savePicAfterDownloading = false;
    /**
     * An existing saved copy only shows the toast. Otherwise the action depends on the current
     * image's status.
     */
    private void saveToDisk() {
        String savePath = SavePathManager.getDownloadImageFilePath(mHttpImage.getDiskCacheKey());

        if (new File(savePath).exists()) {
			savePicAfterDownloading = false;
			showSaveSuccessToast(SavePathManager.getDownLoadImagePath());
		} else {
			switch (mHttpImage.getStatus()) {
			case 1: // downloading
				// The listener's onComplete calls saveToDisk again once the file is ready.
				savePicAfterDownloading = true;
				break;
			case 2: // failed
				// Retries the download; the save then happens on completion.
				savePicAfterDownloading = true;
				redownloadImage();
				break;
			case 3: // finished
				// Copies from the cache and shows the toast only when the copy succeeds; on
				// failure the flag is left unchanged.
				String cachepath = mHttpImage.getCachedPath();
				boolean flag = FileUtils.copy(cachepath, savePath, true);
				if (flag) {
					savePicAfterDownloading = false;
					showSaveSuccessToast(SavePathManager.getDownLoadImagePath());
				}
				break;
			// Status 0 (never loaded) does nothing.
			default:
				break;
			}
		}
    }

    // show save image toast.
    private void showSaveSuccessToast(String filepath) {
        String message = String.format(getResources().getString(
                me.imid.fuubo.R.string.save_success), filepath);
        Toast.makeText(ViewImageActivity.this, message, Toast.LENGTH_LONG).show();
    }

	/**
	 * The menu is null until onCreateOptionsMenu runs, which calls this again. The view-original
	 * item is hidden once the origin is cached; otherwise it is shown only on Wi-Fi.
	 */
	private void initViewOriginBtnVisibility() {
		if (mMenu != null) {
			if (originImage != null && originImage.cacheExists()) {// origin image exists
				mMenu.findItem(R.id.menu_view_large).setVisible(false);	
			} else {// has no origin image
				NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
				mMenu.findItem(R.id.menu_view_large).setVisible((type == NetworkUtils.NetworkType.NETWORKTYPE_WIFI ? true : false));
			}
		}
	}

	/**
	 * 0 means no image could be chosen.
	 */
	private int getOriginImageStatus() {
		StatusHttpImage simage = getSuitableImage(true);
		if (simage != null)
			return simage.getStatus();
		else
			return 0;
	}

	private void loadOriginImage() {
		// Forcing the origin with reDownload deletes any cached copy before fetching.
		StatusHttpImage simage = getSuitableImage(true);
		if (simage != null) {
			loadImage(simage, true);
		}
	}

	private void redownloadImage() {
		loadImage(mHttpImage, true);
	}

	private void switchActionBars() {
		if (mActionBar.isShowing()) {
			mActionBar.hide();
		} else {
			mActionBar.show();
		}
	}

	/**
	 * Lazily creates the middle and origin images. With no middle image it returns the origin
	 * (null if absent); a cached or forced origin wins; otherwise it gives the origin on Wi-Fi and
	 * the middle image elsewhere.
	 */
	private StatusHttpImage getSuitableImage(boolean forceOrigin) {
		
        if (middleImage == null && mMiddleImageUrl != null) {
            middleImage = new StatusHttpImage(mMiddleImageUrl, 0, 0, null, mMiddleImageCache);
        }

        if (originImage == null && mOriginImageUrl != null) {
            originImage = new StatusHttpImage(mOriginImageUrl, 0, 0, null, mOriginImageCache);
        }

        if (middleImage == null) {
        	return originImage;
        } else if (originImage != null && originImage.cacheExists()) {
            return originImage;
        } else if (forceOrigin && originImage != null) {
    		return originImage;
    	} else {
			NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
			return (type == NetworkUtils.NetworkType.NETWORKTYPE_WIFI ? originImage : middleImage);
    	}

	}

	/**
	 * True when nothing has been loaded or the status is neither finished (3) nor failed (2).
	 */
	private boolean isImageDownloading() {
		if (mHttpImage != null
				&& (mHttpImage.getStatus() == 3
				|| mHttpImage.getStatus() == 2))
			return false;
		return true;
	}

	private Menu mMenu;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_view_image, menu);
		// Kept so initViewOriginBtnVisibility can update the item after downloads.
		mMenu = menu;
		initViewOriginBtnVisibility();
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every item, handled or not, returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_rotate:
			rotateRight();
			break;
		case R.id.menu_save:
			saveToDisk();
			break;
        case R.id.menu_view_large:
            // Ignored while a load is still running, so two downloads never share mHttpImage.
            if (isImageDownloading() == false) {
                loadOriginImage();
            }
            break;

		default:
			break;

		}
		return true;
	}
}
