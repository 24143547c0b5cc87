/*
 * Runs background work on a cached thread pool owned by a singleton that InstanceHolder creates
 * when first accessed. The pool keeps no core threads, hands each task straight to a thread
 * through a SynchronousQueue, starting a new thread when none is free, and lets idle threads end
 * after 30 seconds.
 */
package app.download.ad;

import android.os.Looper;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.download.downloader.thread.NamedThreadFactory;

public class TaskExecutor {
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<>(), new NamedThreadFactory(DownloadEngine.class.getName() + "-ThreadPool"));

    public static class InstanceHolder {
        public static TaskExecutor instance = new TaskExecutor();
    }

    public TaskExecutor() {
    }

    public void execute(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    // On the main thread the work goes to the pool; elsewhere it runs in place.
    public void runOnMainOrCurrent(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            execute(runnable);
        } else {
            runnable.run();
        }
    }
}
