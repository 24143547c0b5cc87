/*
 * Holds the bundled default folder images for the photo and file types, paired by index with their
 * string resources. It also copies one asset to disk: copyAssetToFile opens the asset, streams it
 * into targetPath/filename, and closes both streams in finally whether or not the copy succeeded.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.cys.privacyphoto.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultImageCopier {
    /**
     * Each name array is index-aligned with the id array after it: photoDefaultNames[i] goes with
     * photoDefaultNameIds[i]. There are four photo entries and three file entries, and adding one
     * needs an entry in both arrays.
     */
    public final static String[] photoDefaultNames = {"photo_default_family.png", "photo_default_food.png", "photo_default_selfie.png", "photo_default_travel.png"};
    public final static int[] photoDefaultNameIds = {R.string.photo_default_family, R.string.photo_default_food, R.string.photo_default_selfie, R.string.photo_default_travel};
    public final static String[] fileDefaultNames = {"file_default_personal.png", "file_default_study.png", "file_default_work.png"};
    public final static int[] fileDefaultNameIds = {R.string.file_default_personal, R.string.file_default_study, R.string.file_default_work};

    /**
     * Copies an asset into targetPath under the same name and returns that path. On failure it is
     * logged and null is returned.
     */
    public static String copyAssetToFile(Context context, String filename, String targetPath) {

        AssetManager assetManager = context.getAssets();

        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + filename);
            in = assetManager.open(filename);

            // The separator is added here, so targetPath should not end in "/"; for example "dir"
            // and "a.png" give "dir/a.png".
            newFileName = targetPath + "/" + filename;
            out = new FileOutputStream(newFileName);

            // Each read returns up to 1024 bytes and only that count is written, so a 2500-byte
            // asset needs at least three reads, such as 1024, 1024 and 452, before -1 ends the
            // loop.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
            // Any failure in opening, creating or copying makes the method return null instead of
            // the path.
            newFileName = null;

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    // Flushing before closing pushes any buffered bytes out, and a failure here is
                    // only printed, not reported to the caller.
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newFileName;
    }
}
