/*
 * On click, opens the stored path with FileUtils.openVideo, but only when the clicked view's tag,
 * set by MediaGridAdapter, contains "video".
 */
package app.detail;

import android.view.View;

import app.base.tools.charset.FileUtils;

public class VideoClickListener implements View.OnClickListener {

    public final String path;

    public VideoClickListener( MediaGridAdapter adapter, String path) {
        super();
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a non-null String; MediaGridAdapter sets one on every bind.
        String type = (String) view.getTag();
         if (type.contains("video")) {
            FileUtils.openVideo(view.getContext(), path);
        }
    }
}
