/*
 * Holds at most one Closeable per runtime class in a synchronized map, shared through a lazily
 * created singleton. add and get key on the exact class, and closeAll closes every non-null entry
 * and then empties the map.
 */
package com.obmevel.android.p1;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.IoUtils;

import java.io.Closeable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源管理器：按类型保存多个资源，destroy时统一close
 */
public class ResourceManager {

    public volatile Map<Class, Closeable> mResources = Collections.synchronizedMap(new HashMap<Class, Closeable>());

    public ResourceManager() { }

    public static class InstanceHolder {
        public static final ResourceManager instance = new ResourceManager();
    }

    public static ResourceManager getInstance() {
        return InstanceHolder.instance;
    }

    public static final String TAG = "ResourceManager";

    /**
     * Any Throwable raised while closing is swallowed, so callers never see a close failure.
     */
    public final void closeAll() {
        try {
            for (Closeable resource : mResources.values()) {
                if (resource != null) {
                    LOG.i(TAG, "close resource: " + resource);
                    IoUtils.close(resource);
                }
            }
            mResources.clear();
        } catch (Throwable t) { }
    }

    public void add(Closeable resource) {
        // Keyed by getClass(), so a second resource of the same class replaces the first without
        // closing it.
        mResources.put(resource.getClass(), resource);
    }

    public synchronized void destroy() {
        closeAll();
    }

    /**
     * Returns null when nothing of exactly this class was added. Because of the unchecked cast, a
     * wrong T fails only where the caller uses the result.
     */
    public <T> T get(Class clazz) {
        if (mResources.containsKey(clazz)) {
            return (T) mResources.get(clazz);
        }

        return null;
    }

}
