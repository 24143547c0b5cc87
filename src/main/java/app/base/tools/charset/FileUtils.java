package app.base.tools.charset;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.util.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
    /** For example 10dp at density 3 gives 30px. */
    public static int dpToPx(Context context, double dp) {
        // Adding 0.5 rounds to the nearest pixel for positive values: 1dp at density 1.5 gives
        // 2px, not 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /** Deletes a file, or a directory with everything under it. */
    public static boolean deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable directory. A child that fails
        // to delete leaves the directory non-empty, so the final delete returns false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Copies src over dst and tells whether the whole file was copied. */
    public static boolean copyFile(String src, String dst) {
        try {
            // A missing src throws FileNotFoundException, which becomes false; an existing dst is
            // overwritten.
            copy(new FileInputStream(src), new File(dst));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds the paths of the files under dir to out, oldest first (then by name), so a file added
     * last is listed last and every lister of the folder gets the same order.
     */
    public static void listFiles(List<String> out, File dir) {
        File[] children = dir.listFiles();
        // A path that is not a readable directory adds nothing.
        if (children == null) {
            return;
        }
        // The sort applies within each directory only: a subdirectory's files are inserted at that
        // subdirectory's place, so the order is not oldest-first across the whole tree.
        Arrays.sort(children, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(out, child);
            } else {
                out.add(child.getAbsolutePath());
            }
        }
    }

    /** Copies the stream into dest and closes it; a failed read or write is thrown. */
    public static void copy(InputStream in, File dest) throws IOException {
        // The passed stream is declared as a resource first, so it is closed even when opening
        // dest throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Opens the file in an outside app that views its MIME type, through the app's FileProvider. */
    public static void openVideo(Context context, String path) {
        // The authority must match a FileProvider declared by the app, and the file must lie under
        // its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypes.typeOf(path));
        // The read grant lets the viewer open the content uri. NEW_TASK is needed when context is
        // not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
