/*
 * Deletes the files selected in a FileDetailActivity after the user confirms. The click shows a
 * dialog and puts a callback into ConfirmDialogHelper's static field. Confirming runs the deletion
 * on a new thread, driven by FileListStore.selectedPositions as indexes into the activity's items,
 * and then leaves the screen.
 */
package app.detail;

import android.app.AlertDialog;
import android.view.View;

import com.obvovan.cys.photo.activity.FileDetailActivity;

import app.base.tools.charset.FileUtils;
import app.folder.FileListStore;
import app.photo.list.FileItem;
import app.util.ConfirmDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteClickListener implements View.OnClickListener {

    public final FileDetailActivity activity;

    public DeleteClickListener(FileDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ConfirmDialogHelper.showConfirmDialog(activity, "确定删除选定文件？", "确定", "取消");
        ConfirmDialogHelper.callback = new ConfirmDialogHelper.ConfirmCallback() {
            @Override
            public void onCancel(AlertDialog alertDialog) {
                alertDialog.dismiss();
                alertDialog.cancel();
            }

            @Override
            public void onConfirm(AlertDialog alertDialog) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The copy keeps each selected index pointing at the item it had before
                        // any removal. For example, with [a,b,c,d] and positions 1 and 3, b and d
                        // are deleted even though removing b shrinks items.
                        List<FileItem> copied = new ArrayList<>(activity.items);
                        for (int i : FileListStore.selectedPositions) {
                            FileUtils.deleteFile(new File(copied.get(i).path));
                            //删除文件后刷新列表
                            activity.items.remove(copied.get(i));
                        }
                        // Reached only after the loop, so the screen closes once every selected
                        // file has been handled.
                        activity.onBackPressed();
                    }
                }).start();

                alertDialog.dismiss();
                alertDialog.cancel();
            }
        };

    }
}
