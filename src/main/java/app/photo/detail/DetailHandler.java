/*
 * Defines what each detail-screen handler must provide for one folder: launching a picker, turning
 * the picked result into stored files, listing the folder's files as rows, and opening a tapped
 * row.
 */
package app.photo.detail;

import android.content.Intent;
import android.view.View;

import com.obvovan.cys.photo.activity.FileDetailActivity;
import com.obvovan.cys.photo.bean.FolderBean;

import app.photo.list.FileItem;

import java.io.File;
import java.util.List;

public abstract class DetailHandler {
    public FileDetailActivity activity;
    public FolderBean folderBean;

    public DetailHandler(FileDetailActivity activity, FolderBean folderBean) {
        this.activity = activity;
        this.folderBean = folderBean;
    }

    public abstract void openFilePicker();

    /**
     * @param srcFile 文件夹
     */
    public abstract List<FileItem> listFiles(File srcFile);

    public abstract void onResult(int requestCode, Intent data);

    /**
     * PhotoDetailHandler reads the tapped row view's tag to choose a viewer.
     */
    public abstract void openItem(int position, String folderPath, String path, View view);
}
