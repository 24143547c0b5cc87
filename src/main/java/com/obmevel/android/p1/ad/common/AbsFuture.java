package com.obmevel.android.p1.ad.common;

import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Future completed by an explicit setResult or cancel call; get blocks the caller on this object's
 * monitor until one of them runs.
 */
public class AbsFuture<V> implements Future<V> {
    public boolean mDone = false;
    public boolean mCancelled = false;
    public V mResult = null;

    /**
     * Blocking get on the main looper would freeze the UI, so waiting there is refused; threads
     * without a looper pass.
     */
    public final void checkNotMainThread() {
        final Looper me = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();

        if (me != null && me == mainLooper) {
            throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // A finished future keeps its result, and cancel reports that it failed.
        if (mDone) return false;
        mCancelled = true;
        mResult = null;
        synchronized (this) {
            AbsFuture.this.notifyAll();
            mDone = true;
        }
        return true;
    }

    @Override
    public V get() throws InterruptedException {
        // An already finished future may be read on any thread, including main.
        if (!mDone) checkNotMainThread();
        synchronized (this) {
            // Waits in a loop, so a spurious wakeup waits again until setResult or cancel.
            while (!mDone) {
                wait();
            }
        }
        return mResult;
    }

    @Override
    public V get(long timeout,
                 TimeUnit unit) throws InterruptedException {
        if (!mDone) checkNotMainThread();
        synchronized (this) {
            if (!mDone) {
                long milli = unit.toMillis(timeout);
                long start = System.currentTimeMillis();
                long cost = 0;
                // An early wakeup waits again for the time left. Timed out when the full wait
                // elapsed and mDone is still false, at once for a timeout of 0 ms.
                while (!mDone && cost < milli) {
                    wait(milli - cost);
                    cost = System.currentTimeMillis() - start;
                }
                if (cost >= milli && !mDone) {
                    //超时了
                    throw new IllegalStateException("timeout");
                }
            }
        }
        return mResult;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    /**
     * mResult is written before the lock and mDone is set inside it, so a waiter woken here sees
     * both once it reacquires the monitor.
     */
    public void setResult(V result) {
        mCancelled = false;
        mResult = result;
        synchronized (this) {
            AbsFuture.this.notifyAll();
            mDone = true;
        }
    }
}
