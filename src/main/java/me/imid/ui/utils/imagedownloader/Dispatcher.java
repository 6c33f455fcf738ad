/*
 * Groups image requests by cache key so that concurrent requests for the same key share one
 * download, and relays the worker's progress to each waiting caller on the main thread.
 * dispatchSubmit either joins an in-flight batch or creates one, stores it in mInFlightRequests
 * and hands a new ImageWorker to the executor. The worker then calls the dispatch methods from its
 * own thread: preconnect, content length, progress, and finally complete or error. Each of these
 * looks up the batch by the worker's key and posts a runnable to the main-thread handler, which
 * calls each listener still alive. Complete and error also drop the key from the map, which ends
 * the batch.
 */
package me.imid.ui.utils.imagedownloader;

import android.content.Context;
import android.os.Handler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import me.imid.ui.utils.imagedownloader.toolbox.Cancellable;

public class Dispatcher {

    private final ExecutorService mService;
    private final Handler mMainThreadHandler;
    private final Downloader mDownloader;
    /**
     * Keyed by cache key, it holds a batch from submit until its worker completes or fails. It is
     * synchronized because submit and the worker threads touch it concurrently.
     */
    private Map<String, BatchedRequest> mInFlightRequests =
            Collections.synchronizedMap(new HashMap<String, BatchedRequest>());

    Dispatcher(Context context, ExecutorService service, Handler mainThreadHandler,
               Downloader downloader) {
        mService = service;
        mMainThreadHandler = mainThreadHandler;
        mDownloader = downloader;
    }

    /**
     * onPreLoad fires on the caller's thread before the lookup. A second request for a key already
     * in flight joins that batch and starts no worker. The worker takes its url and ignore-cache
     * flag from the cookie that created the batch, so a joining cookie's own flag is not
     * consulted.
     */
    public void dispatchSubmit(TaskCookie taskCookie) {
        if (taskCookie.getTaskListener() != null) taskCookie.getTaskListener().onPreLoad();
        BatchedRequest task = mInFlightRequests.get(taskCookie.getCacheKey());
        if (task != null) {
            task.add(taskCookie);
        } else {
            task = new BatchedRequest(taskCookie.getCacheKey(), taskCookie);
            mInFlightRequests.put(task.getCacheKey(), task);
            ImageWorker imageWorker = new ImageWorker(
                    taskCookie, taskCookie.getCacheKey(), Dispatcher.this, mDownloader);
            mService.submit(imageWorker);
        }
    }

    /**
     * Called on the worker thread just before the network load. The guard skips posting when the
     * batch is gone, has no cookies left, or reports itself canceled.
     */
    public void dispatchPreConnect(ImageWorker task) {
        BatchedRequest batchedRequest = mInFlightRequests.get(task.getCacheKey());
        if (batchedRequest != null && batchedRequest.getContainers() != null &&
                batchedRequest.getContainers().size() != 0 && !batchedRequest.isCanceled()) {
            final Collection<TaskCookie> containers = batchedRequest.getContainers();
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Iterates the live queue, not a copy, so cookies that joined after the post
                    // also get the call. A cookie whose listener was garbage-collected is dropped
                    // here; the queue's weakly consistent iterator allows removal during the loop
                    // without ConcurrentModificationException.
                    for (TaskCookie container : containers) {
                        if (container.getTaskListener() != null) {
                            container.getTaskListener().onPreConnect();
                        } else {
                            containers.remove(container);
                        }
                    }
                }
            });
        }
    }

    public void dispatchContentLength(ImageWorker task, final int contentLenght) {
        BatchedRequest batchedRequest = mInFlightRequests.get(task.getCacheKey());
        if (batchedRequest != null && batchedRequest.getContainers() != null &&
                batchedRequest.getContainers().size() != 0 && !batchedRequest.isCanceled()) {
            // The length is stored on the batch before posting so that a cookie joining later gets
            // it replayed by BatchedRequest.add.
            batchedRequest.setContentLength(contentLenght);
            final Collection<TaskCookie> containers = batchedRequest.getContainers();
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskCookie container : containers) {
                        if (container.getTaskListener() != null) {
                            container.getTaskListener().onContentLength(contentLenght);
                        } else {
                            containers.remove(container);
                        }
                    }
                }
            });
        }
    }

    public void dispatchProgress(ImageWorker task, final Integer... values) {
        BatchedRequest batchedRequest = mInFlightRequests.get(task.getCacheKey());
        if (batchedRequest != null && batchedRequest.getContainers() != null &&
                batchedRequest.getContainers().size() != 0 && !batchedRequest.isCanceled()) {
            // The values arrive from the worker as bytes so far and total. Storing them also marks
            // the batch as downloading, and that flag is what lets add replay length and progress
            // to late joiners.
            batchedRequest.setProgress(values);
            final Collection<TaskCookie> containers = batchedRequest.getContainers();
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskCookie container : containers) {
                        if (container.getTaskListener() != null) {
                            container.getTaskListener().onProgress(values);
                        } else {
                            containers.remove(container);
                        }
                    }
                }
            });
        }
    }

    public void dispatchComplete(ImageWorker task, final String path) {
        // The batch is fetched before its key is removed below, and the posted runnable holds the
        // queue itself, so listeners are still called after the map entry is gone.
        BatchedRequest batchedRequest = mInFlightRequests.get(task.getCacheKey());
        if (batchedRequest != null && batchedRequest.getContainers() != null &&
                batchedRequest.getContainers().size() != 0 && !batchedRequest.isCanceled()) {
            final Collection<TaskCookie> containers = batchedRequest.getContainers();
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskCookie container : containers) {
                        if (container.getTaskListener() != null) {
                            container.getTaskListener().onPostLoad(path);
                        } else {
                            containers.remove(container);
                        }
                    }
                }
            });
        }
        // Removed once the worker ends, even when no one is left to hear it, so a submit for this
        // key that arrives now starts a fresh worker instead of joining a finished batch.
        mInFlightRequests.remove(task.getCacheKey());
    }

    /**
     * Works the same way as dispatchComplete but reports the worker's message through onError.
     */
    public void dispatchError(ImageWorker task, final String message) {
        BatchedRequest batchedRequest = mInFlightRequests.get(task.getCacheKey());
        if (batchedRequest != null && batchedRequest.getContainers() != null &&
                batchedRequest.getContainers().size() != 0 && !batchedRequest.isCanceled()) {
            final Collection<TaskCookie> containers = batchedRequest.getContainers();
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TaskCookie container : containers) {
                        if (container.getTaskListener() != null) {
                            container.getTaskListener().onError(message);
                        } else {
                            containers.remove(container);
                        }
                    }
                }
            });
        }
        mInFlightRequests.remove(task.getCacheKey());
    }

    /**
     * A group of cookies that share a cache key and a single download. It also keeps the latest
     * length and progress so that late joiners can catch up.
     */
    private class BatchedRequest implements Cancellable {
        /**
         * A concurrent queue, because cookies are added by submit while the main thread iterates
         * it and removes from it.
         */
        private final Queue<TaskCookie> mContainers = new ConcurrentLinkedQueue<>();
        private final String mCacheKey;
        private volatile boolean mIsCanceled = false;
        private volatile boolean mIsDownloading = false;
        /**
         * A value of -1 means no length has been reported yet; add replays only a length other
         * than -1.
         */
        private volatile int mContentLength = -1;
        private volatile Integer[] mProgress;

        public BatchedRequest(String cacheKey, TaskCookie request) {
            mCacheKey = cacheKey;
            mContainers.add(request);
        }

        public String getCacheKey() {
            return mCacheKey;
        }

        /**
         * Listeners are called directly on the adding thread, not through the handler. Replay
         * needs a prior progress report, so a length alone is not replayed until mIsDownloading is
         * set. For example, a cookie joining after 8192 of 20000 bytes at once gets
         * onContentLength(20000) and then onProgress(8192, 20000).
         */
        public void add(TaskCookie taskCookie) {
            mContainers.add(taskCookie);
            taskCookie.attach(BatchedRequest.this);
            if (mIsDownloading && taskCookie.getTaskListener() != null) {
                if (mContentLength != -1) {
                    taskCookie.getTaskListener().onContentLength(mContentLength);
                }
                if (mProgress != null) {
                    taskCookie.getTaskListener().onProgress(mProgress);
                }
            }
        }

        public void setProgress(Integer... values) {
            mProgress = values;
            mIsDownloading = true;
        }

        public void setContentLength(int contentLength) {
            mContentLength = contentLength;
        }

        public Collection<TaskCookie> getContainers() {
            return mContainers;
        }

        public boolean isCanceled() {
            return mIsCanceled;
        }
    }
}
