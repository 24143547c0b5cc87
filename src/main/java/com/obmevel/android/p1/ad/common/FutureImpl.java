/*
 * A Future that is also an Implementable task: one thread completes it with setResult or cancel,
 * and threads blocked in get wake through notifyAll on this object. Both get methods refuse to
 * block on the main looper's thread by throwing IllegalStateException, unless the future is
 * already done. The timed get signals a timeout with IllegalStateException, not TimeoutException.
 */
package com.obmevel.android.p1.ad.common;

import android.os.Looper;

import com.obmevel.android.p1.common.async.Implementable;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class FutureImpl<V> extends Implementable implements Future<V> {
    public boolean mDone = false;
    public boolean mCancelled = false;
    public V mResult = null;

    public FutureImpl(String actionName) {
        super(actionName);
    }

    /**
     * Threads with no looper pass; only the main looper's own thread throws.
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
        // mDone is set inside the lock, so a waiter woken by notifyAll cannot re-check it until
        // this block has finished, and then it sees true.
        synchronized (this) {
            FutureImpl.this.notifyAll();
            mDone = true;
        }
        return true;
    }

    @Override
    public V get() throws InterruptedException {
        if (!mDone) checkNotMainThread();
        synchronized (this) {
            // Woken by setResult or cancel; a spurious wakeup waits again.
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
                // An early wakeup waits again for the time left; a zero timeout does not wait.
                while (!mDone && cost < milli) {
                    wait(milli - cost);
                    cost = System.currentTimeMillis() - start;
                }
                // A timeout under one millisecond, such as 500 microseconds, converts to 0 ms, so
                // a future not yet done throws here at once.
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
     * There is no done check, so a later call overwrites the result and clears an earlier cancel,
     * and get returns the newest value.
     */
    public void setResult(V result) {
        mCancelled = false;
        mResult = result;
        synchronized (this) {
            FutureImpl.this.notifyAll();
            mDone = true;
        }
    }
}
