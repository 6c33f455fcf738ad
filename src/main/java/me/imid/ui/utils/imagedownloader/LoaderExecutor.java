/*
 * A thread pool with no core threads and no upper bound. The SynchronousQueue holds nothing, so
 * each task goes to an idle thread or a new one, and threads left idle for 60 seconds are retired.
 * Each thread it makes lowers itself to background priority.
 */
package me.imid.ui.utils.imagedownloader;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoaderExecutor extends ThreadPoolExecutor {
    public LoaderExecutor() {
        super(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new BackgroundThreadFactory());
    }

    private static class BackgroundThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new LoaderThread(r);
        }
    }

    public static class LoaderThread extends Thread {
        public LoaderThread(Runnable runnable) {
            super(runnable);
            init();
        }

        private void init() {

        }

        @Override
        public void run() {
            // Set inside run because this call changes the priority of the calling thread, which
            // here is the pool thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

}
