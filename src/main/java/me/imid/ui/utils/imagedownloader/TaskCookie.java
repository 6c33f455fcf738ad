/*
 * One caller's request: a url, a cache key, and a weakly held listener, so a pending download
 * never keeps the listener reachable. Once the listener is collected, getTaskListener returns null
 * and the dispatcher drops the cookie. attach records the batch the cookie joined.
 */
package me.imid.ui.utils.imagedownloader;

import java.lang.ref.WeakReference;

import me.imid.ui.utils.imagedownloader.toolbox.Cancellable;

public class TaskCookie {
    private final String mUrl;
    private final String mCacheKey;
    private final WeakReference<TaskListener> mListenerReference;
    private volatile boolean mIgnoreCache;
    private volatile Cancellable mHost;

    public TaskCookie(String url, String cacheKey, TaskListener listener) {
        mUrl = url;
        mCacheKey = cacheKey;
        mListenerReference = new WeakReference<>(listener);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public TaskListener getTaskListener() {
        return mListenerReference.get();
    }

    public void setIgnoreCache(boolean ignoreCache) {
        mIgnoreCache = ignoreCache;
    }

    public boolean isIgnoreCache() {
        return mIgnoreCache;
    }

    public void attach(Cancellable cancellable) {
        mHost = cancellable;
    }
}
