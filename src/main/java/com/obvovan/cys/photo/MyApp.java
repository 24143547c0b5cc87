/*
 * Sets up the process once: it starts MMKV storage, seeds default photo and file folders on the
 * first launch, reads a channel name from manifest meta-data, then starts the ad SDK, the
 * statistics services and a process-lifecycle observer. The order matters: MMKV.initialize runs
 * before MmkvStore.store is read, and the channel is read before the media-key lookup that is
 * built from it. attachBaseContext installs MultiDex before onCreate runs. onLowMemory clears
 * FileListStore's thumbnail cache.
 */
package com.obvovan.cys.photo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import app.folder.FileListStore;
import app.folder.MmkvStore;
import app.util.DefaultImageCopier;

import com.baidu.mobstat.StatService;
import com.obvovan.cys.photo.activity.impl.LifeCycleChecker;
import com.obvovan.cys.photo.bean.FolderBean;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.AMetaUtils;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;

public class MyApp extends Application{

    /**
     * Set at the start of onCreate and null before that.
     */
    public static MyApp instance;

    public static final String TAG = MyApp.class.getSimpleName();

    private static final String MEDIA_KEY_SUFFIX = "_MEDIAKEY";
    private static final String CHANNEL_KEY = "CHANNEL";
    /**
     * Read from the CHANNEL meta-data entry; stays null when the application has no meta-data or
     * no such entry.
     */
    public static String channel = null;

    @Override
    public void onCreate() {
        super.onCreate();
        //数据存储框架
        MMKV.initialize(this);

        instance = this;
        FileListStore store = FileListStore.getInstance();
        // The return value is dropped; this call comes before the first read of MmkvStore.store.
        MmkvStore.getInstance();
        String path;
        // Seeds the default folders only while "firstUse" is unset, treating a missing value as
        // true; it is written false once the folders are saved, so later starts keep them.
        if (MmkvStore.store.decodeBool("firstUse", true)) {
            ArrayList<FolderBean> folders = new ArrayList<FolderBean>();
            // Index i pairs photoDefaultNameIds[i], the display-name resource, with
            // photoDefaultNames[i], the asset name. Each folder gets a relative path
            // "photo/<name>" under getFilesDir(), a count of 0, and an icon copied from assets
            // into the files root; a name that resolves to "Travel" gives the directory
            // files/photo/Travel.
            for (int i = 0;i < DefaultImageCopier.photoDefaultNameIds.length;i++) {
                FolderBean folder = new FolderBean();
                folder.setFolderName(getString(DefaultImageCopier.photoDefaultNameIds[i]));
                folder.setFolderCount(0);
                String assetName = DefaultImageCopier.photoDefaultNames[i];
                String targetRootPath = getFilesDir().getPath();
                path =  "photo/" + folder.getFolderName();
                File folderDir = new File(getFilesDir(), path);
                if (!folderDir.exists()) {
                    folderDir.mkdirs();
                }
                folder.setFolderPath(path);
                String fileName = DefaultImageCopier.copyAssetToFile(this, assetName, targetRootPath);
                folder.setIcon(fileName);
                folders.add(folder);
            }
            // The keys "photo" and "file" are the same type strings that AddNewFolderActivity
            // passes to getList and save.
            store.save("photo", folders);

            folders = new ArrayList<FolderBean>();
            for (int i = 0;i < DefaultImageCopier.fileDefaultNameIds.length;i++) {
                FolderBean folder = new FolderBean();
                folder.setFolderName(getString(DefaultImageCopier.fileDefaultNameIds[i]));
                folder.setFolderCount(0);
                String assetName = DefaultImageCopier.fileDefaultNames[i];
                String targetRootPath = getFilesDir().getPath();
                path =  "file/" + folder.getFolderName();
                File folderDir = new File(getFilesDir(), path);
                if (!folderDir.exists()) {
                    folderDir.mkdirs();
                }
                folder.setFolderPath(path);
                // path is reused here for the copied icon file name; the folder path was already
                // stored on the line before.
                path = DefaultImageCopier.copyAssetToFile(this, assetName, targetRootPath);
                folder.setIcon(path);
                folders.add(folder);
            }
            store.save("file", folders);
            // Written only after both lists are saved. If seeding stops partway, it runs again on
            // the next start, and mkdirs is skipped for directories that already exist.
            MmkvStore.store.encode("firstUse", false);
        }
        if (!TextUtils.isEmpty(CHANNEL_KEY)) {
            try {
                PackageManager pm = getPackageManager();
                if (pm != null) {
                    ApplicationInfo app = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    if (app.metaData != null) {
                        channel = app.metaData.getString(CHANNEL_KEY);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The key is the channel plus "_MEDIAKEY", so channel "abc" looks up "abc_MEDIAKEY"; the
        // lookup falls back to "" when the entry is absent.
        String mediaKey = AMetaUtils.getMetaAsString(this, channel + MEDIA_KEY_SUFFIX, "");
        synchronized (this) {
            // Any Throwable from the ad SDK init is logged and swallowed, so startup goes on
            // without it.
            try {
                LOG.i(TAG, "init adx: mediaKey="+ mediaKey);
                AdxApiImpl.getInstance().init(this, mediaKey,
                        channel, mediaKey,
                        false, false);
            } catch (Throwable e) {
                LOG.e(TAG, "init adx failed: mediaKey=" + mediaKey + ", e" + e, e);
            }
        }

        //友盟统计
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "wandoujia", UMConfigure.DEVICE_TYPE_PHONE, null);
        // Logging is switched off for this statistics service, and initStatistics then starts the
        // second one.
        UMConfigure.setLogEnabled(false);
        initStatistics();

        //监听进入后台
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifeCycleChecker());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FileListStore store = FileListStore.getInstance();
        // Frees the cached thumbnails under memory pressure; the folder lists are not touched.
        store.thumbnailCache.clear();
    }

    public final void initStatistics() {
        StatService.start(getApplicationContext());
        StatService.autoTrace(this, true, false);
        // The test device id is only written to the log.
        String deviceId = StatService.getTestDeviceId(getApplicationContext());
        StatService.setDebugOn(false);
        LOG.d("BaiduMobStat", "Test DeviceId : " + deviceId + "");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install here puts the secondary dex files on the class path before onCreate
        // loads classes from them.
        MultiDex.install(this);
    }
}
