/*
 * Provides one shared executor whose core and maximum thread counts are derived from the CPU
 * count, backed by a queue bounded at 128 tasks. Its threads come from AsyncTaskThreadFactory:
 * each gets a numbered name and lowers itself to background priority before it runs the submitted
 * Runnable. executeAsyncTask routes an AsyncTask to this executor instead of the platform default.
 */
package me.imid.common.utils.threadpool;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * For example, 4 processors give 5 core threads and at most 9 threads in total.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * ThreadPoolExecutor adds threads beyond the core count only after this queue is full. When
     * the queue holds 128 tasks and 9 threads are busy (on 4 CPUs), the default policy rejects the
     * next task with RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> WORKER_QUEUE = new LinkedBlockingQueue<>(128);

    /**
     * Threads above the core count end after 3 seconds idle.
     */
    public static final Executor THE_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            3,
            TimeUnit.SECONDS,
            WORKER_QUEUE,
            new AsyncTaskThreadFactory());


    /**
     * Lowers the current thread to background priority, unless it is the main thread.
     */
    @WorkerThread
    private static void adjustEnvThreadBackground() {
        // Compares thread IDs with the main looper's thread, so the UI thread's priority is never
        // lowered.
        boolean isMainThread = Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
        // The priority is set only when it differs from background, which avoids a redundant
        // system call on a reused thread.
        boolean adjustThreadBackground = !isMainThread && Process.THREAD_PRIORITY_BACKGROUND != Process.getThreadPriority(Process.myTid());

        if (adjustThreadBackground){
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> task, Params... params){
        task.executeOnExecutor(THE_EXECUTOR, params);
    }

    private static class DefaultPoolThreadFactory implements ThreadFactory{
        @Override
        public Thread newThread(@NonNull final Runnable r) {
            // The thread is built with a name but no target, so super.run() does nothing. The
            // submitted Runnable runs after the priority change, which means the task always
            // executes at background priority.
            Thread thread = new Thread(getThreadName()){
                public void run(){
                    super.run();
                    adjustEnvThreadBackground();

                    if (r != null)
                        r.run();
                }
            };

            return thread;
        }

        protected String getThreadName(){
            return null;
        }
    }

    private static final class AsyncTaskThreadFactory extends DefaultPoolThreadFactory {
        /**
         * Starts at 1, so the first thread is named "# 1". The counter is atomic because the
         * executor may create threads from several submitting threads at once.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);

        protected String getThreadName(){
            return "Fuubo-AsyncTask # " +mCount.getAndIncrement();
        }
    }

}
