/*
 * Moves the files selected in a FileDetailActivity into DCIM/privacy plus the activity's type
 * under external storage. With no selection it shows a hint and leaves the screen. Otherwise a
 * background thread copies each selected item, read through a snapshot of items. It deletes the
 * file and drops it from items only after a successful copy, then shows the target folder in a
 * toast and leaves.
 */
package app.detail;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.obvovan.cys.photo.activity.FileDetailActivity;
import com.cys.privacyphoto.R;

import app.base.tools.charset.FileUtils;
import app.folder.FileListStore;
import app.photo.list.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoveClickListener implements View.OnClickListener {

    public final FileDetailActivity activity;

    public MoveClickListener(FileDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty selection ends here, and no thread is started.
        if (FileListStore.selectedPositions.size() == 0) {
            Toast.makeText(activity, R.string.unselect_any_content_tips, Toast.LENGTH_LONG).show();
            activity.onBackPressed();
        } else {
            new Thread(new Runnable() {
                // Kept as a field so the UI runnable posted after the loop can read it.
                private File target;

                @Override
                public void run() {
                    // The type is appended straight after "/privacy", so type "photo" gives
                    // DCIM/privacyphoto.
                    target = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/privacy" + activity.type);
                    if (!target.exists()) {
                        // mkdirs also creates any missing parent folders.
                        target.mkdirs();
                    }

                    // 先复制列表，避免删除后下标错位
                    List<FileItem> copied = new ArrayList<>(activity.items);
                    for (int i : FileListStore.selectedPositions) {
                        String source = copied.get(i).path;
                        File sourceFile = new File(source);

                        // Each file is copied first and deleted only when the copy succeeded. The
                        // name stays the same, so an existing file in the target folder with that
                        // name is overwritten.
                        if (!FileUtils.copyFile(source, target + "/" + sourceFile.getName())) {
                            // A failed copy leaves both the source file and its list entry in
                            // place.
                            continue;
                        }
                        FileUtils.deleteFile(sourceFile);
                        // 删除文件后刷新列表
                        activity.items.remove(copied.get(i));
                    }
                    // Posted to the UI thread because this run method executes on the worker
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "移动至目录：" + target.getPath(), Toast.LENGTH_LONG).show();
                        }
                    });
                    activity.onBackPressed();
                }
            }).start();
        }
    }

}
