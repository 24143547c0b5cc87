package com.obmevel.android.p1.common.async;

import com.obmevel.android.p1.common.log.LOG;

/**
 * A named task: run() calls implement() and logs, under the name, whatever it throws.
 */
public abstract class Implementable implements Runnable {
    public final String mName;

    public Implementable(String name) {
        this.mName = name;
    }

    public abstract void implement();

    @Override
    public final void run() {
        try {
            implement();
        } catch (Throwable e) {
            LOG.e("Implementable", "task failed: name=" + mName + ", e=" + e, e);
        }
    }

    @Override
    public String toString() {
        return "Implementable(" + mName + ")";
    }
}
