package com.obmevel.android.p1.common.async;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background looper that runs posted tasks in order, off the main thread.
 */
public class AsyncHandler {
    public final HandlerThread mThread;
    public final Handler mHandler;

    public AsyncHandler(String name) {
        // Started before getLooper(), which waits until the thread's looper is ready.
        mThread = new HandlerThread(name);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public static AsyncHandler create(String name) {
        return new AsyncHandler(name);
    }

    public boolean post(Runnable task) {
        // False when the looper has quit.
        return mHandler.post(task);
    }
}
