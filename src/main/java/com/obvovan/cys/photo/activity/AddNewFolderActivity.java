/*
 * Creates or edits one folder entry in the folder list of one type, "photo" or "file". It is
 * started with the extras "type" and "isNew", plus "position" for an edit. initViews loads the
 * list from FileListStore and, for an edit, fills the form from the entry at that position;
 * initData wires the buttons to saveFolder, the album picker and deletion. Save and delete both
 * rewrite the whole list through FileListStore.save, then finish with RESULT_OK, "flag" true and
 * the type. The folder's directory under getFilesDir() is made, renamed or deleted together with
 * its list entry.
 */
package com.obvovan.cys.photo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.base.tools.charset.FileUtils;
import app.common.core.util.AppUtils;
import app.folder.FileListStore;
import app.detail.BaseActivity;
import app.util.ConfirmDialogHelper;
import app.util.GlideImageLoader;

import butterknife.BindView;

import com.obvovan.cys.photo.bean.FolderBean;
import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.cys.privacyphoto.R;
import com.obmevel.android.p1.common.log.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddNewFolderActivity extends BaseActivity {

    @BindView(R.id.folder_name)
    public EditText folderNameEd;
    @BindView(R.id.folder_remarks)
    public EditText remarksEd;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.save)
    public TextView tvSave;
    @BindView(R.id.delete)
    public TextView tvDelete;
    @BindView(R.id.cover_layout)
    public LinearLayout coverLayout;
    @BindView(R.id.back)
    public ImageView back;
    @BindView(R.id.icon)
    public ImageView icon;
    @BindView(R.id.finish)
    public ImageView finish;

    public String folderType;

    /**
     * Index of the entry being edited; saveFolder sets it to 0 for a new folder, which is put at
     * the top.
     */
    public int position;

    public List<FolderBean> folders;

    public boolean isNewFolder;

    /**
     * For an edit this is the entry read from the store at the given position, so saveFolder and
     * delete work on that object itself; it stays null for a new folder.
     */
    public FolderBean currentFolder;

    /**
     * Set from the album picker result; null means the existing icon is kept.
     */
    public String coverPath;

    public ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_new_folder;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        folderType = intent.getStringExtra("type");
        FileListStore store = FileListStore.getInstance();
        folders = store.getList(folderType);
        // The title uses the photo-library wording when the type is "photo" and the folder wording
        // for any other type.
        tvTitle.setText("photo".equals(folderType) ? "新建图库" : "新建文件夹");
        isNewFolder = getIntent().getBooleanExtra("isNew", false);
        if (!isNewFolder) {
            // A missing "position" extra gives -1, and the screen then finishes with
            // RESULT_CANCELED instead of indexing the list.
            position = getIntent().getIntExtra("position", -1);
            if (position >= 0) {
                store = FileListStore.getInstance();
                currentFolder = store.getList(folderType).get(position);
                String name = currentFolder.getFolderName();
                folderNameEd.setText(name);
                folderNameEd.setSelection(name.length());
                String remarks = currentFolder.getRemarks();
                remarksEd.setText(remarks);
                if (!TextUtils.isEmpty(remarks)) {
                    remarksEd.setSelection(remarks.length());
                }
                // Edit mode hides the text save button, shows the finish icon in its place, and
                // shows delete and the cover picker.
                tvSave.setVisibility(View.GONE);
                tvDelete.setVisibility(View.VISIBLE);
                finish.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(currentFolder.getIcon())) {
                    Glide.with(this).load(currentFolder.getIcon()).into(icon);
                }
            } else {
                LOG.d("AddNewFolderActivity", "Bundle is null error");
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void initData() {
        folderNameEd.setFocusable(true);
        folderNameEd.setFocusableInTouchMode(true);
        folderNameEd.requestFocus();
        // Keeps the keyboard up when the screen opens, so the name can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        finish.setOnClickListener(v -> saveFolder(AddNewFolderActivity.this, v));
        tvSave.setOnClickListener(v -> saveFolder(AddNewFolderActivity.this, v));
        back.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            AddNewFolderActivity.this.finish();
        });
        icon.setOnClickListener(v -> {
            // Request code 101 is the one onActivityResult checks for.
            AppUtils.openAlbum(AddNewFolderActivity.this, false, false, GlideImageLoader.getInstance()).start(101);
        });
        tvDelete.setOnClickListener(view -> {
            ConfirmDialogHelper.showConfirmDialog(this, "将会删除文件夹下面的所有文件~", "确定", "取消");
            // callback is a static field on ConfirmDialogHelper, so it is set here for every
            // screen that uses the helper.
            ConfirmDialogHelper.callback = new ConfirmDialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm(AlertDialog dialog) {
                    progressDialog = ProgressDialog.show(AddNewFolderActivity.this, null, "正在删除中...");
                    // Runs off the main thread: it deletes the directory and its contents, then
                    // the list entry, then saves the list. The finally block sets RESULT_OK and
                    // finishes even when a step throws, so the caller is told to reload either
                    // way.
                    new Thread(() -> {
                        try {
                            File target = new File(getFilesDir(), currentFolder.getFolderPath());
                            FileUtils.deleteFile(target);
                            folders.remove(currentFolder);
                            FileListStore.getInstance().save(folderType, folders);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent();
                            intent.putExtra("flag", true);
                            intent.putExtra("type", folderType);
                            setResult(RESULT_OK, intent);
                            AddNewFolderActivity.this.finish();
                        }
                    }).start();
                    // The confirm dialog closes at once; the progress dialog stays until onDestroy
                    // cancels it.
                    dialog.dismiss();
                    dialog.cancel();
                }

                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            };
        });
    }

    /**
     * Static and given the activity, it reads all state through that reference. An empty name only
     * shows a toast; otherwise the entry is filled in, its directory made or moved, the list
     * saved, and the activity finished with RESULT_OK.
     */
    public static void saveFolder(AddNewFolderActivity activity, View view) {
        if (!TextUtils.isEmpty(activity.folderNameEd.getText().toString())) {

            // For an edit, the stored entry itself is changed here, before the duplicate check
            // below runs.
            FolderBean newFolder = activity.isNewFolder ? new FolderBean() : activity.currentFolder;
            newFolder.setFolderName(activity.folderNameEd.getText().toString());
            newFolder.setRemarks(activity.remarksEd.getText().toString());
            if (activity.coverPath != null) {
                newFolder.setIcon(activity.coverPath);
            }
            // The path is "type/name". Renaming an existing folder moves its directory, with its
            // files, to the new name; a name that another folder holds is refused.
            String folderPath = activity.folderType + "/" + newFolder.getFolderName();
            File folderDir = new File(activity.getFilesDir(), folderPath);
            if (!folderDir.exists()) {
                // Editing "file/A" to the name "B" when file/B does not exist renames file/A to
                // file/B with its files; if the rename fails, an empty file/B is made and file/A
                // stays. A new folder only gets mkdirs.
                if (activity.isNewFolder || !new File(activity.getFilesDir(), newFolder.getFolderPath()).renameTo(folderDir)) {
                    folderDir.mkdirs();
                }
            } else if (activity.isNewFolder || !folderPath.equals(newFolder.getFolderPath())) {
                Toast.makeText(view.getContext(), "命名重复", Toast.LENGTH_LONG).show();
                return;
            }
            newFolder.setFolderPath(folderPath);
            if (activity.isNewFolder) {
                // New folders go in at index 0 and push the others down by one.
                activity.position = 0;
                activity.folders.add(activity.position, newFolder);
            } else {
                // Replaces the slot at position, so the entry keeps its place in the list.
                activity.folders.remove(activity.position);
                activity.folders.add(activity.position, newFolder);
            }
            FileListStore.getInstance().save(activity.folderType, activity.folders);
            Intent intent = new Intent();
            intent.putExtra("flag", true);
            intent.putExtra("type", activity.folderType);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        } else {
            Toast.makeText(view.getContext(), "名字不能为空！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101){
            if (data != null) {
                // The picker returns its selection under "keyOfEasyPhotosResult", and only the
                // first photo's path becomes the cover.
                ArrayList<Photo> resultPaths = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                if (resultPaths != null && resultPaths.size() > 0){
                    coverPath = resultPaths.get(0).path;
                    Glide.with(this).load(coverPath).into(icon);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the delete progress dialog if the activity is destroyed while it shows, so the
        // dialog does not outlive its window.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }
}
