/*
 * Static helpers for app downloads: opening the package installer for a finished engine record,
 * grouping engine status codes, and choosing the default download folder.
 */
package app.download.core.engine.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import app.download.core.engine.downloader.impl.Downloader;
import app.download.core.engine.downloader.model.DownloadInfo;

import java.io.File;

public class AppDownloadUtils {
    /** Opens the installer for a finished download. */
    public static void startInstall(Context context, int id, boolean fromClick) {
        DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(id);
        // Only a record the engine still holds with status -3 opens the installer; unknown ids and
        // every other status return without doing anything.
        if (info == null || info.getStatus() != -3) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(info.savePath, info.name)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the activity, and the read grant covers the
        // file uri passed as data.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** 1 active (1-5, 7, 8), 2 paused (-2), 3 done (-4 idle, -1 failed, -3 finished), else 0. */
    public static int getStatusGroup(int status) {
        switch (status) {
            case 1: case 2: case 3: case 4: case 5: case 7: case 8:
                return 1;
            case -2:
                return 2;
            case -4: case -1: case -3:
                return 3;
            default:
                return 0;
        }
    }

    public static String getDownloadPath(Context context) {
        // Uses the app-specific external Downloads folder; when getExternalFilesDir returns null
        // because external storage is unavailable, it falls back to a Downloads subfolder of the
        // internal files dir. The folder is not created here.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath();
    }
}
