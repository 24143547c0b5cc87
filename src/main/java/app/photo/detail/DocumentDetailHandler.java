/*
 * Handles plain-text documents for a folder's detail screen. openFilePicker asks the system for a
 * text file. onResult then, on a new thread, uses resolveFilePath to copy the picked file into the
 * folder's directory under the app's files dir, removes the source, and hands the saved path to
 * the activity. listFiles marks every found path as a file row. openItem sends text and HTML files
 * to the text reader and anything else to FileUtils.openVideo.
 */
package app.photo.detail;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bifan.txtreaderlib.main.TxtConfig;
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity;
import com.obvovan.cys.photo.activity.FileDetailActivity;
import com.obvovan.cys.photo.bean.FolderBean;

import app.photo.list.FileItem;

import app.base.tools.charset.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 文本
 */
public class DocumentDetailHandler extends DetailHandler {

    public DocumentDetailHandler(FileDetailActivity activity, FolderBean folderBean) {
        super(activity, folderBean);
    }

    @Override
    public void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/plain");
        // CATEGORY_OPENABLE limits choices to documents that can be opened as a stream, which
        // resolveFilePath needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public List<FileItem> listFiles(File srcFile) {
        ArrayList<String> paths = new ArrayList<>();
        FileUtils.listFiles(paths, srcFile);

        List<FileItem> documents = new ArrayList<>();
        for (String path : paths) {
            FileItem item = new FileItem();
            item.path = path;
            // Any type other than "photo" makes FileItem report TYPE_FILE, so these rows use the
            // file layout that shows the last path segment.
            item.type = "folder";
            documents.add(item);
        }

        return documents;
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        // The copy and delete run on a new thread rather than the caller's, and addImage is called
        // from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = data.getData();
                String result = null;
                try {
                    result = resolveFilePath(DocumentDetailHandler.this, uri);

                    activity.addImage(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Copies the picked document into the folder's private directory and returns the saved path.
     */
    public static String resolveFilePath(DocumentDetailHandler handler, Uri uri) {
        // Stays null for schemes other than content and file, and when the stream cannot be opened
        // or the copy throws.
        String savePath = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME};
            ContentResolver contentResolver = handler.activity.getContentResolver();
            // All columns are requested, but only the display name is read from the first row.
            Cursor cursor = contentResolver.query(uri, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                cursor.getColumnIndex(filePathColumn[0]);
                int displayNameColumn = cursor.getColumnIndex(filePathColumn[1]);
                String originDisplayName = null;
                // A value of -1 means the provider has no display-name column; the name then stays
                // null and a timestamp name is used.
                if (displayNameColumn != -1) {
                    originDisplayName = cursor.getString(displayNameColumn);
                }
                try {
                    InputStream inputStream = contentResolver.openInputStream(uri);
                    if (inputStream != null) {
                        String filename = baseName(originDisplayName);
                        if (TextUtils.isEmpty(filename)) {
                            // The fallback is the current milliseconds followed by _share_file.
                            filename = System.currentTimeMillis() + "_share_file";
                        }

                        // Copies land in getFilesDir()/<folder path>, the same directory
                        // PhotoDetailHandler writes to.
                        File filesDir = new File(handler.activity.getFilesDir(), handler.folderBean.getFolderPath());
                        File saveFile = new File(filesDir, filename);
                        FileUtils.copy(inputStream, saveFile);
                        savePath = saveFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            // The source is deleted only once its copy is saved. A provider that refuses the delete
            // throws; its source then stays and the copy is still listed.
            if (savePath != null) {
                try {
                    int deleteCount = contentResolver.delete(uri, null, null);
                    Log.d("FolderDetailFile", "delete count===" + deleteCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // For file URIs the path is read directly, and its last segment supplies the saved
            // name.
            String filePath = uri.getPath();
            File file = new File(filePath);
            try {
                FileInputStream inputStream = new FileInputStream(file);
                File filesDir = new File(handler.activity.getFilesDir(), handler.folderBean.getFolderPath());
                String filename = baseName(uri.getLastPathSegment());
                if (TextUtils.isEmpty(filename)) {
                    filename = System.currentTimeMillis() + "_share_file";
                }
                File saveFile = new File(filesDir, filename);

                FileUtils.copy(inputStream, saveFile);
                savePath = saveFile.getAbsolutePath();
                // The original file is removed only after the whole file is copied.
                FileUtils.deleteFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savePath;
    }

    /**
     * Reduces a name to its final path component so the copy is written directly inside the folder
     * directory: "docs/a.txt" gives "a.txt", while "", ".", ".." or "dir/.." give null and the
     * caller falls back to a timestamp name.
     */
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
    public void openItem(int position, String folderPath, String path, View view) {
        // The suffix match is case-sensitive, so "notes.TXT" goes to openVideo.
        if (path.endsWith(".txt") || path.endsWith(".html") || path.endsWith(".htm")) {
            // Stores false for the reader's vertical page mode before the file is loaded.
            TxtConfig.saveIsOnVerticalPageMode(activity, false);
            HwTxtPlayActivity.loadTxtFile(activity, path);
        } else {
            FileUtils.openVideo(activity, path);
        }
    }
}
