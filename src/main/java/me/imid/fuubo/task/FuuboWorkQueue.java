/*
 * Runs added Runnables one at a time, in submission order, on one shared background thread that is
 * never shut down.
 */
package me.imid.fuubo.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FuuboWorkQueue {

    private static ExecutorService mExecutorService;

    static {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    private FuuboWorkQueue() {
    }

    public static void addTask(Runnable r) {
        mExecutorService.execute(r);
    }

}
