/*
 * Entry point for image loads: a single process-wide instance, built on first use from the
 * application context, owns one Dispatcher backed by a LoaderExecutor and a handler on the main
 * looper. load returns a TaskBuilder. Its start method first looks in the external cache directory
 * for a file named by the url's key. On a hit it calls onPostLoad(File) at once and returns null;
 * otherwise it wraps the request in a TaskCookie and submits it.
 */
package me.imid.ui.utils.imagedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import me.imid.common.data.AppData;

public final class ImageDownloader {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final Dispatcher mDispatcher;
    private final Context mContext;

    //Singlton pattern
    private static final class Holder {
        /**
         * Created when Holder is first touched, which is the first call to with; JVM class
         * initialisation makes this run once even across threads.
         */
        private static final ImageDownloader INSTANCE = new ImageDownloader(AppData.getContext());
    }

    /**
     * The context argument is ignored, and every caller gets the same instance.
     */
    public static ImageDownloader with(@Deprecated Context context) {
        return Holder.INSTANCE;
    }

    private ImageDownloader(Context context) {
        mContext = context.getApplicationContext();
        mDispatcher = new Dispatcher(mContext, new LoaderExecutor(), MAIN_HANDLER, Utils.createDefaultDownloader(mContext));
    }

    public TaskBuilder load(String url) {
        TaskBuilder tb = new TaskBuilder(mContext, this);
        return tb.load(url);
    }

    public File seekCache(String url) {
        String key = Utils.createKey(url);
        return quickDiskCacheCheck(key);
    }

    public void enqueueAndSubmit(TaskCookie taskCookie) {
        mDispatcher.dispatchSubmit(taskCookie);
    }

    /**
     * Only builds the path from the cache directory and key; callers check exists themselves.
     */
    private File quickDiskCacheCheck(String key) {
        File cacheDir = Utils.openExternalCacheDir();
        return new File(cacheDir, key);
    }

    public static final class TaskBuilder {
        private final ImageDownloader mImageDownloader;
        private String mUrl;
        private TaskListener mListener;

        public TaskBuilder(Context context, ImageDownloader imageDownloader) {
            mImageDownloader = imageDownloader;
        }

        public TaskBuilder load(String url) {
            mUrl = url;
            return TaskBuilder.this;
        }

        public TaskBuilder listen(TaskListener listener) {
            mListener = listener;
            return TaskBuilder.this;
        }

        public TaskCookie start() {
            Utils.checkMain();
            final String key = Utils.createKey(mUrl);
            File file = mImageDownloader.quickDiskCacheCheck(key);
            TaskCookie taskCookie = null;
            if (file.exists()) {
                mListener.onPostLoad(file);
            } else {
                taskCookie = new TaskCookie(mUrl, key, mListener);
                mImageDownloader.enqueueAndSubmit(taskCookie);
            }
            // This is null on a cache hit, since no request was queued.
            return taskCookie;
        }

        public TaskCookie startWithoutCache() {
            Utils.checkMain();
            final String key = Utils.createKey(mUrl);
            TaskCookie taskCookie = new TaskCookie(mUrl, key, mListener);
            // Tells the worker to download even if the key's file exists. If a batch for this key
            // is already running, the cookie just joins it and this flag goes unread.
            taskCookie.setIgnoreCache(true);
            mImageDownloader.enqueueAndSubmit(taskCookie);
            return taskCookie;
        }
    }


}
