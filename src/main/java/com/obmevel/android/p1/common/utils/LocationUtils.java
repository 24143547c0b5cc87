/*
 * Finds a device location through the Android LocationManager: first from the last known fix of
 * each enabled provider, and if there is none, by requesting live updates and waiting a bounded
 * time. For a live request, one ProviderListener per enabled provider runs on its own
 * HandlerThread. Each listener writes every fix into a shared concurrent map keyed by provider and
 * completes one shared FutureThings. The calling thread blocks on that future, picks a result with
 * getBestLocation and then closes every listener. FutureThings is a plain wait/notify future, so
 * its blocking get methods refuse to run on the main looper.
 */
package com.obmevel.android.p1.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.obmevel.android.p1.common.log.LOG;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LocationUtils {
    public static final String TAG = "LocationUtils";

    /**
     * A future completed from outside by setResult or cancel; it runs no task itself. Waiters
     * block on the object's own monitor, and once mDone is true, get returns mResult without
     * waiting.
     */
    public static class FutureThings<R> implements Future<R> {
        public R mResult;
        public boolean mDone;
        public boolean mCancelled;

        public FutureThings() {
            mDone = false;
            mCancelled = false;
            mResult = null;
        }

        /**
         * Throws only when the current thread's looper is the main looper; threads without a
         * looper pass, because Looper.myLooper() returns null for them.
         */
        public final void checkNotMainThread() {
            Looper myLooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            if (null != myLooper && myLooper == mainLooper) {
                throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // A finished future keeps its result, and cancel reports that it failed.
            if (mDone) {
                return false;
            }
            mCancelled = true;
            mResult = null;
            // Waiters cannot return from wait() until this lock is released, so they see mDone as
            // true even though notifyAll runs before the assignment.
            synchronized (this) {
                notifyAll();
                mDone = true;
            }
            return true;
        }

        @Override
        public R get() throws InterruptedException {
            // The main-thread check runs only when a wait may happen; an already finished future
            // can be read from any thread.
            if (!mDone) {
                checkNotMainThread();
            }
            synchronized (this) {
                // A loop, so a spurious wakeup waits again until setResult or cancel.
                while (!mDone) {
                    wait();
                }
            }
            return mResult;
        }

        @Override
        public R get(long timeout, TimeUnit unit) throws InterruptedException {
            if (!mDone) {
                checkNotMainThread();
            }
            synchronized (this) {
                if (!mDone) {
                    // If the wait ends after its full length with mDone still false, this throws
                    // IllegalStateException instead of TimeoutException. A wakeup earlier than ms
                    // waits again for the time left.
                    long ms = unit.toMillis(timeout);
                    long t = System.currentTimeMillis();
                    long cost = 0;
                    while (!mDone && cost < ms) {
                        wait(ms - cost);
                        cost = System.currentTimeMillis() - t;
                    }
                    if (cost >= ms && !mDone) {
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
         * Overwrites any earlier result and clears the cancel flag, so setResult after cancel
         * leaves the future done and not cancelled. In this file the listeners call it with true
         * for every fix they receive.
         */
        public void setResult(R result) {
            mCancelled = false;
            mResult = result;
            synchronized (this) {
                notifyAll();
                mDone = true;
            }
        }
    }

    /**
     * Listens to one provider for one request. The future and the location map are shared with the
     * other listeners of the same request, so the first fix from any provider completes the
     * request. close must be called to stop updates and quit the thread.
     */
    public static class ProviderListener implements Closeable, LocationListener {
        public final LocationManager locationManager;
        public final String provider;
        public final FutureThings future;
        public final Map<String, Location> locations;

        public HandlerThread thread = null;

        public ProviderListener(LocationManager locationManager, String provider,
                                FutureThings future, Map<String, Location> locations) {
            this.locationManager = locationManager;
            this.provider = provider;
            this.future = future;
            this.locations = locations;
        }

        @SuppressLint("MissingPermission")
        public void requestUpdates() {
            try {
                thread = new HandlerThread("LocationRequest:" + provider);
                thread.start();
                // Asks for updates at most every 1000 ms or every 2 meters of movement. They are
                // delivered on the new thread's looper, so callbacks run while the requesting
                // thread is blocked in get. If this call throws, the thread has already started
                // and is quit only by close.
                locationManager.requestLocationUpdates(provider, 1000, 2, this, thread.getLooper());
            } catch (Throwable t) {
                LOG.w(TAG, "request location updates failed: " + t);
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void close() {
            try {
                if (null != locationManager) {
                    // Each step has its own try, so a failure while removing updates still lets
                    // the thread quit.
                    locationManager.removeUpdates(this);
                }
            } catch (Throwable t) {
            }
            try {
                if (null != thread) {
                    thread.quit();
                    thread = null;
                }
            } catch (Throwable t) {
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            LOG.i(TAG, "[" + provider + "] on location changed: location=" + location);
            if (null != location) {
                // The key is the fix's own provider, not this listener's provider. Each later fix
                // replaces the entry and calls setResult again.
                locations.put(location.getProvider(), location);
                future.setResult(true);
            }
        }

        @Override
        public void onProviderDisabled(String providerName) {
            LOG.i(TAG, "[" + provider + "] on provider disabled: provider=" + providerName);
        }

        @Override
        public void onProviderEnabled(String providerName) {
            LOG.i(TAG, "[" + provider + "] on provider enabled: provider=" + providerName);
        }

        @Override
        public void onStatusChanged(String providerName, int status, Bundle extras) {
            LOG.i(TAG, "[" + provider + "] on status changed: provider=" + providerName + ", status=" + status + ", extras=" + extras);
        }
    }

    /**
     * Closes every non-null listener and ignores any exception, so one failure does not stop the
     * rest.
     */
    public static void close(List<ProviderListener> listeners) {
        if (null != listeners) {
            for (ProviderListener l : listeners) {
                if (null != l) {
                    try {
                        l.close();
                    } catch (Throwable t) {
                    }
                }
            }
        }
    }

    /**
     * Prefers the gps entry; otherwise it returns the entry with the largest getTime. For example,
     * network at time 5000 and passive at 7000 with no gps entry gives the passive fix. A null or
     * empty map gives null.
     */
    public static Location getBestLocation(Map<String, Location> locations) {
        Location re = null;
        if (null != locations) {
            if (locations.containsKey(LocationManager.GPS_PROVIDER)) {
                re = locations.get(LocationManager.GPS_PROVIDER);
            }
            if (null == re) {
                for (Location location : locations.values()) {
                    if (re == null || location.getTime() > re.getTime()) {
                        re = location;
                    }
                }
            }
        }
        return re;
    }

    /**
     * Tries cached fixes first and falls back to a live request with a 2-second wait. On the main
     * thread that wait throws inside requestLocation, and the result is null.
     */
    public static Location getCurrentLocation(Context context) {
        Location re = getLastLocation(context);
        if (null == re) {
            re = requestLocation(context, 2);
        }
        return re;
    }

    public static Location getLastLocation(Context context) {
        Map<String, Location> locations = new HashMap<>();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers. The method returns null when there
            // are none, when no provider has a cached fix, or when any call throws.
            List<String> providers = manager.getProviders(true);
            if (null != providers && providers.size() > 0) {
                for (String provider : providers) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (null != location) {
                        locations.put(location.getProvider(), location);
                    }
                }
                LOG.i(TAG, "vote best: locations=" + locations);
                return getBestLocation(locations);
            }
        } catch (Throwable t) {
            LOG.w(TAG, "get last location failed", t);
        }
        return null;
    }

    /**
     * Below API 23 this returns true without checking. From API 23, a grant of either fine or
     * coarse location is enough.
     */
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT <= 22 ||
                context.checkSelfPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED ||
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Blocks for up to timeout seconds until the first fix arrives from any enabled provider. A
     * timeout comes out of future.get as IllegalStateException, is caught and logged, and the
     * method returns null. The finally block closes all listeners on every path.
     */
    public static Location requestLocation(Context context, long timeout) { //in secs
        @SuppressWarnings("unchecked") FutureThings<Boolean> future = new FutureThings();
        // A concurrent map, because the listeners write from their own threads while this thread
        // reads after get returns.
        Map<String, Location> locations = new ConcurrentHashMap<>();
        List<ProviderListener> listeners = new ArrayList<>();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager.getProviders(true);
            if (null != providers && !providers.isEmpty()) {
                for (String provider : providers) {
                    ProviderListener listener = new ProviderListener(manager, provider, future, locations);
                    listeners.add(listener);
                    listener.requestUpdates();
                }
                Boolean result = future.get(timeout, TimeUnit.SECONDS);
                // The null check covers a future finished by cancel, which leaves mResult null.
                if (null != result && result) {
                    LOG.i(TAG, "vote best: locations=" + locations);
                    return getBestLocation(locations);
                } else {
                    LOG.w(TAG, "request location failed ...");
                }
            } else {
                LOG.w(TAG, "there's no location provider ...");
            }
        } catch (Throwable t) {
            LOG.w(TAG, "request location failed: " + t);
        } finally {
            close(listeners);
        }
        return null;
    }
}
