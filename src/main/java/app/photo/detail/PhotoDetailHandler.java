/*
 * Handles photos and videos for a folder's detail screen. openFilePicker opens the album picker
 * with request code 101. onResult reads the picked items and, on a new thread, copies each into
 * the folder's directory under the app's files dir, deletes the originals and reports each saved
 * path to the activity. listFiles marks rows as photos. openItem uses the MIME tag that
 * FileListAdapter puts on each photo row to choose between the player and the image viewer.
 */
package app.photo.detail;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obvovan.cys.photo.activity.FileDetailActivity;
import com.obvovan.cys.photo.activity.ImageViewActivity;
import com.obvovan.cys.photo.bean.FolderBean;
import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;
import com.obmevel.android.p1.common.log.LOG;

import app.photo.list.FileItem;
import app.util.GlideImageLoader;

import app.base.tools.charset.FileUtils;
import app.common.core.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoDetailHandler extends DetailHandler {

    @Override
    public void openFilePicker() {
        AlbumBuilder builder = AppUtils.openAlbum(activity, true, false, GlideImageLoader.getInstance());
        // These Setting fields are static in the picker library; each new builder resets them, so
        // the values apply to this pick alone.
        Setting.fileProviderAuthority = "com.huantansheng.easyphotos.demo.fileprovider";
        // count is set to 9 only when complexSelector is off; otherwise the value already there is
        // kept.
        if (!Setting.complexSelector)
            Setting.count = 9;
        Setting.showVideo = true;
        Setting.showGif = true;
        builder.start(101);
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        // 101 matches the code passed to builder.start in openFilePicker; other results are
        // ignored.
        if (requestCode == 101 && data != null) {
            // Picked items come back as a Photo list under this extra key.
            ArrayList<Photo> result = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

            new Thread(() -> {
                for (Photo res : result) {
                    String folderPath = folderBean.getFolderPath();

                    // Only the final name component is kept; empty or dot names fall back to the
                    // current milliseconds.
                    String filename = baseName(res.name);

                    File file = new File(activity.getFilesDir(), folderPath);
                    // The folder directory may not exist yet, so it is created before the copy.
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    if (TextUtils.isEmpty(filename)) {
                        filename = String.valueOf(System.currentTimeMillis());
                    }

                    String savePath = file.getPath() + "/" + filename;
                    // A failed copy skips the item, leaving its source untouched and unreported.
                    if (!FileUtils.copyFile(res.path, savePath)) {
                        continue;
                    }

                    try {
                        // The media-store row is removed first, then the file; an exception skips
                        // whatever removal remains, but the copy is still reported below.
                        int deleteCount = activity.getContentResolver().delete(res.uri, null, null);
                        LOG.d("FolderDetailPhoto", "deleteCount====" + deleteCount);
                        FileUtils.deleteFile(new File(res.path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.addImage(savePath);
                }
            }).start();
        }
    }

    public PhotoDetailHandler(FileDetailActivity activity, FolderBean folderBean) {
        super(activity, folderBean);
    }

    private static String baseName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    @Override
    public List<FileItem> listFiles(File srcFile) {
        ArrayList<String> paths = new ArrayList<>();
        FileUtils.listFiles(paths, srcFile);

        List<FileItem> allChilds = new ArrayList<>();
        for (String path : paths) {
            FileItem fileItem = new FileItem();
            fileItem.path = path;
            fileItem.type = "photo";
            allChilds.add(fileItem);
        }

        return allChilds;
    }

    @Override
    public void openItem(int position, String folderPath, String path, View view) {
        // The tag is the MIME string set by FileListAdapter.convert. A type containing "video"
        // opens the player; anything else opens ImageViewActivity at this position within
        // folderPath.
        String type = (String) view.getTag();
        if (type.contains("video")) {
            FileUtils.openVideo(activity, path);
        } else {
            Intent intent = new Intent(activity, ImageViewActivity.class);
            intent.putExtra("folderPath", folderPath);
            intent.putExtra("position", position);
            activity.startActivity(intent);
        }
    }
}
