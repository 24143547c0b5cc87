/*
 * Row model for the file list: type "photo" maps to the photo layout, and any other value, null
 * included, maps to the file layout.
 */
package app.photo.list;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FileItem implements MultiItemEntity {
    public String type;

    public String path;

    @Override
    public int getItemType() {
        if ("photo".equals(type)) {
            return FileListAdapter.TYPE_PHOTO;
        }
        return FileListAdapter.TYPE_FILE;
    }
}
