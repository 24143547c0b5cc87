/*
 * Keeps slot configuration per media key and channel in three tiers: an in-memory map, persistent
 * key-value storage through SPUtils, and a bundled asset used when storage is empty. loadLocal()
 * seeds memory from storage or the asset. getMediaSlot() returns the memory copy, fills it from
 * storage when it is absent, and starts a background sync whenever the data is missing or expired.
 * The sync runs on the network thread, writes the fetched data to storage, and replaces the memory
 * copy unless its source accounts differ entirely from the cached ones.
 */
package com.obmevel.android.p1.ad.slot;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.SPUtils;
import com.obmevel.android.p1.ad.common.Threads;
import com.obmevel.android.p1.ad.model.DataResult;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.AssetsUtils;
import com.obmevel.android.p1.common.utils.ObjUtils;

import java.io.Closeable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 负责MediaAccount和广告位的信息维护、缓存和更新。
 */
public class SlotManager implements Closeable {
    public static final String TAG = "SlotManager";

    /**
     * Synchronized because the sync task writes it from the network thread, while getMediaSlot and
     * loadLocal read and write it under the instance lock.
     */
    public volatile Map<String, MediaSlot> mMediaSlotMap;

    public SlotManager() {
        mMediaSlotMap = Collections.synchronizedMap(new HashMap<String, MediaSlot>());
    }

    /**
     * Parses the asset as a DataResult envelope and unwraps data; a missing or malformed file, or
     * null data, is logged and yields null.
     */
    public final MediaSlot getMediaSlotFromAssets(Context ctx, String assetsName) {
        try {
            String json = AssetsUtils.getString(ctx, assetsName);
            DataResult<MediaSlot> dr = GSONUtils.fromJson(json, new TypeToken<DataResult<MediaSlot>>() {
            }.getType());
            MediaSlot mediaSlot = dr.data;
            // With produce_time 0 the expiry falls expires seconds after the epoch. For example,
            // expires 3600 gives 3,600,000 ms, long past, so asset data counts as expired and
            // getMediaSlot starts a sync on first use.
            mediaSlot.produce_time = 0L;
            return mediaSlot;
        } catch (Exception e) {
            LOG.w(TAG, "get media slot from assets failed: name=" + assetsName + ", e=" + e);
            return null;
        }
    }

    public final String buildCacheKey(String mediaKey, String channel) {
        // Example: mediaKey abc and channel store give abc_store; a null channel gives abc_null.
        return mediaKey + "_" + channel;
    }

    /**
     * @param ctx      Context
     * @param mediaKey Media key
     * @param channel  Channel
     * @return MediaAccount information, with ad slots.
     */
    public final MediaSlot getLocalMediaSlot(Context ctx, String mediaKey, String channel) {
        String cacheKey = buildCacheKey(mediaKey, channel);
        // Null comes back when the key is absent or holds an empty string. Storage holds a bare
        // MediaSlot, not the envelope the asset uses.
        if (SPUtils.contains(ctx, cacheKey)) {
            String json = (String) SPUtils.get(ctx, cacheKey, "");
            if (!ObjUtils.empty(json)) {
                return GSONUtils.fromJson(json, MediaSlot.class);
            }
        }
        return null;
    }

    public final Set<String> collectSourceKeys(MediaSlot ms) {
        Set<String> ret = new HashSet<>();
        if (!ObjUtils.empty(ms.sources)) {
            for (MediaSlot.Source source : ms.sources) {
                // Each key joins source name and appid; for example, source x with appid 7 gives
                // x7. With no sources the set is empty.
                ret.add(source.source + source.appid);
            }
        }
        return ret;
    }

    public final boolean isExpired(MediaSlot mediaSlot) {
        long nowMS = System.currentTimeMillis();
        // expires is in seconds: produce_time 1,000,000 ms with expires 60 gives 1,060,000 ms, and
        // the check is true from that instant on.
        long expMS = mediaSlot.produce_time + mediaSlot.expires * 1000;
        return nowMS >= expMS;
    }

    public final void syncFromRemote(final Context ctx, final String mediaKey, final String channel) {
        // The caller gets no result; memory picks up the new data only when this task finishes.
        Threads.NETWORK.post(new Implementable("syncFromRemote") {
            @Override
            public void implement() {
                try {
                    LOG.i(TAG, "sync from remote: mediaKey=" + mediaKey + ", channel=" + channel);

                    MediaSlot local = getLocalMediaSlot(ctx, mediaKey, channel);
                    // Storage is checked again here, so a fresh stored copy skips the network call
                    // even when memory held expired data.
                    if (local == null || isExpired(local)) {
                        // 本地没有或者已经过期，尝试更新
                        GetMediaSlot gms = new GetMediaSlot(ctx);
                        gms.setMediaKey(mediaKey);
                        gms.setChannel(channel);
                        long startMS = System.currentTimeMillis();
                        MediaSlot remote = gms.request();

                        LOG.i(TAG, "get media slot from remote: millis=" + (System.currentTimeMillis() - startMS) + ", mediaKey=" + mediaKey + ", channel=" + channel + ", slot=" + GSONUtils.toJsonSafe(remote));

                        // 写入本地
                        String cacheKey = buildCacheKey(mediaKey, channel);
                        String dataJson = GSONUtils.toJson(remote);
                        LOG.i(TAG, "put media slot to local: mediaKey=" + mediaKey + ", channel=" + channel + ", slot=" + GSONUtils.toJsonSafe(remote));
                        // Storage takes the fetched data even when the memory copy is kept below
                        // because the sources changed.
                        SPUtils.put(ctx, cacheKey, dataJson);

                        // 更新内存
                        String key = buildCacheKey(mediaKey, channel);
                        MediaSlot ms = mMediaSlotMap.get(key);
                        // 远程拉取的数据与缓存的数据账号是否已变更？已变更则不覆盖缓存
                        // 排除缓存为空的情况
                        boolean remoteNotSameToLocal = false;
                        if (remote != null && ms != null) {
                            Set<String> newSources = collectSourceKeys(remote);
                            Set<String> oldSources = collectSourceKeys(ms);
                            // 两者互不包含时视为账号已变更
                            if (!newSources.containsAll(oldSources) && !oldSources.containsAll(newSources)) {
                                remoteNotSameToLocal = true;
                            }
                        }

                        if (remoteNotSameToLocal) {
                            LOG.i(TAG, "media source changed, not update cache: cache=" + GSONUtils.toJsonSafe(ms.sources) + ", remote=" + GSONUtils.toJsonSafe(remote.sources));
                        } else {
                            LOG.i(TAG, "update cache: " + GSONUtils.toJsonSafe(ms) + " >>> " + GSONUtils.toJsonSafe(remote));
                            mMediaSlotMap.put(key, remote);
                        }
                    }
                } catch (Throwable e) {
                    LOG.e(TAG, "sync from remote failed: mediaKey=" + mediaKey + ", channel=" + channel + ", e=" + e);
                }
            }
        });
    }

    @Override
    public void close() {
    }

    /**
     * @param ctx      Context
     * @param mediaKey Media key
     * @param channel  Channel
     */
    public synchronized MediaSlot getMediaSlot(Context ctx, String mediaKey, String channel) {
        MediaSlot ret;
        String key = buildCacheKey(mediaKey, channel);
        ret = mMediaSlotMap.get(key);
        if (ret != null) {
            // 判断是否过期
            if (isExpired(ret)) {
                LOG.i(TAG, "cache media slot expired: slot=" + GSONUtils.toJsonSafe(ret));
                syncFromRemote(ctx, mediaKey, channel);
            }
        } else {
            LOG.i(TAG, "media slot not found in cache ...");

            // 内存里没有，从本地加载
            ret = getLocalMediaSlot(ctx, mediaKey, channel);

            // A stored copy goes into memory even when expired, so callers get stale data rather
            // than null while the sync runs.
            if (ret != null) {
                LOG.i(TAG, "add local media slot to cache: key=" + key + ", v=" + GSONUtils.toJsonSafe(ret));
                mMediaSlotMap.put(key, ret);
            }
            // 判断是否过期
            if (ret == null || isExpired(ret)) {
                LOG.i(TAG, "local media slot not found or expired: slot=" + GSONUtils.toJsonSafe(ret));
                // 本地没加载到或者过期，从远程同步
                syncFromRemote(ctx, mediaKey, channel);
            }
        }

        // Reads the map again rather than returning ret; with nothing in memory or storage, the
        // first call returns null.
        return mMediaSlotMap.get(key);
    }

    /**
     * 同步方法，从本地加载到内存
     *
     * @param ctx       Context
     * @param mediaKey  Media key
     * @param channel   Channel
     * @param assetName File name in assets
     */
    public synchronized void loadLocal(Context ctx, String mediaKey, String channel, String assetName) {
        String cacheKey = buildCacheKey(mediaKey, channel);

        // 本地AdAccount加载
        MediaSlot cached = mMediaSlotMap.get(cacheKey);
        // Does nothing when memory already holds this key, so data that is already cached is never
        // replaced here.
        if (cached == null) {
            long startMS = System.currentTimeMillis();
            MediaSlot ms = getLocalMediaSlot(ctx, mediaKey, channel);
            if (ms != null) {
                LOG.i(TAG, "add local media slot to cache: ms=" + (System.currentTimeMillis() - startMS) + ", key=" + cacheKey + ", v=" + GSONUtils.toJsonSafe(ms));
                mMediaSlotMap.put(cacheKey, ms);
            } else {
                startMS = System.currentTimeMillis();
                // The asset is used only when storage has nothing, and its data is kept in memory
                // only, not written to storage.
                ms = getMediaSlotFromAssets(ctx, assetName);
                if (ms != null) {
                    LOG.i(TAG, "add assets media slot to cache: ms=" + (System.currentTimeMillis() - startMS) + ", key=" + cacheKey + ", v=" + GSONUtils.toJsonSafe(ms));
                    mMediaSlotMap.put(cacheKey, ms);
                }
            }
        }
    }
}
