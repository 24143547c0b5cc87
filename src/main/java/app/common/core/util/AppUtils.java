package app.common.core.util;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class AppUtils {
    /**
     * Opens the photo picker; start(requestCode) on the result shows it. The picker has no camera
     * and no width option, so isShowCamera and useWidth are not used.
     */
    public static AlbumBuilder openAlbum(FragmentActivity activity, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        // A new builder is made on every call, so settings on one picker never carry over to the
        // next.
        return new AlbumBuilder(activity, imageEngine);
    }
}
