/*
 * Holds two FolderBean lists, folders and photos, stored as JSON in MMKV under KEY_FOLDER and
 * KEY_PHOTO. The constructor loads both and uses an empty list when a key is missing or empty.
 * save replaces one list and rewrites its key, and getList returns the list for a type.
 * getInstance shares one object, and a static list of selected positions serves the detail
 * screen's listeners.
 */
package app.folder;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obvovan.cys.photo.bean.FolderBean;
import com.obmevel.android.p1.common.log.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class FileListStore {
    public static FileListStore instance = null;
    /**
     * Indexes into the detail screen's items; being static, it is one list shared by every
     * listener.
     */
    public static List<Integer> selectedPositions = new ArrayList<>();

    public List<FolderBean> folders;
    public List<FolderBean> photos;
    /**
     * Weak keys let an entry go once nothing else references its path string.
     */
    public WeakHashMap<String, Bitmap> thumbnailCache = new WeakHashMap<>();


    public FileListStore() {
        //初始化
        String fileListStr = MmkvStore.getInstance().store.decodeString("KEY_FOLDER", null);
        if (!TextUtils.isEmpty(fileListStr)) {
            folders = JSON.parseArray(fileListStr, FolderBean.class);
        }
        String photoListStr = MmkvStore.getInstance().store.decodeString("KEY_PHOTO", null);
        if (!TextUtils.isEmpty(photoListStr)) {
            photos = JSON.parseArray(photoListStr, FolderBean.class);
        }

        // Also covers parseArray returning null, so neither list is ever null after construction.
        if (folders == null) {
            folders = new ArrayList<>();
        }
        if (photos == null) {
            photos = new ArrayList<>();
        }
        LOG.d("DataManager", "==photoList1==" + JSON.toJSONString(photos));
        LOG.d("DataManager", "==fileList1==" + JSON.toJSONString(folders));
    }

    public void save(String type, List<FolderBean> records) {
        // Only "photo" picks the photo list; any other type, null included, replaces and persists
        // folders.
        if ("photo".equals(type)) {
            photos = records;
            MmkvStore.getInstance().store.encode("KEY_PHOTO", JSON.toJSONString(records));
        } else {
            folders = records;
            MmkvStore.getInstance().store.encode("KEY_FOLDER", JSON.toJSONString(records));
        }

        LOG.d("DataManager", type + "==photoList2==" + JSON.toJSONString(photos));
        LOG.d("DataManager", type + "==fileList2==" + JSON.toJSONString(folders));
    }

    public static FileListStore getInstance() {
        // 单例模式（双重检查锁定）
        if (instance == null) {
            synchronized (FileListStore.class) {
                if (instance == null) {
                    instance = new FileListStore();
                }
            }
        }
        return instance;
    }

    public List<FolderBean> getList(String type) {
        LOG.d("DataManager", type + "==photoList3==" + JSON.toJSONString(photos));
        LOG.d("DataManager", type + "==fileList3==" + JSON.toJSONString(folders));

        // Unlike save, this calls equals on type itself, so a null type throws here.
        if (type.equals("photo")) {
            return photos;
        }
        return folders;
    }
}
