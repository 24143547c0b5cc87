/*
 * Binds FileItem rows in the detail list to one of two layouts: a square photo cell with a Glide
 * thumbnail and a play icon for videos, or a file row showing the last path segment. Both kinds
 * show a checkbox while multiSelect is on, checked from the shared
 * FileListStore.selectedPositions. The MIME type found for each photo is stored as the row's tag
 * for PhotoDetailHandler.openItem.
 */
package app.photo.list;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.cys.photo.MyApp;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cys.privacyphoto.R;

import app.folder.FileListStore;
import app.base.tools.charset.FileUtils;
import app.util.MimeTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FileListAdapter extends BaseMultiItemQuickAdapter {
    /**
     * TYPE_FOLDER and TYPE_FILE are both 10, so they share one layout registration; FileItem only
     * returns TYPE_FILE or TYPE_PHOTO.
     */
    public static final int TYPE_FOLDER = 10;
    public static final int TYPE_FILE = 10;
    public static final int TYPE_PHOTO = 11;
    /**
     * Built once in the constructor and applied to every thumbnail load.
     */
    public RequestOptions imageOptions;
    public int itemSize;
    /**
     * 是否多选
     */
    public boolean multiSelect = false;

    public FileListAdapter(@Nullable List<FileItem> data) {
        super(data);
        // register the layout for each item type
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(TYPE_FOLDER, R.layout.item_file_detail_layout);
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(TYPE_PHOTO, R.layout.item_phot_detail_layout);

        // Thumbnails are cached on disk in every form, fitted inside the cell without cropping,
        // then given rounded corners of radius 20 pixels.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions = requestOptions.centerInside();
        requestOptions = requestOptions.transform(new RoundedCorners(20));
        imageOptions = requestOptions;

        // Cell width for a three-column grid, less 8dp; e.g. 1080 / 3 =
        // 360 with integer division, then minus that margin.
        itemSize = MyApp.instance.getResources().getDisplayMetrics().widthPixels / 3 - FileUtils.dpToPx(MyApp.instance, 8.0);

    }

    @Override
    public void convert(@NonNull @NotNull BaseViewHolder helper, Object item) {
        final FileItem fileItem = (FileItem) item;
        if (fileItem.getItemType() == TYPE_PHOTO) {
            // Photo cells are square at itemSize, with 8dp above and below and 4dp on the left.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
            layoutParams.topMargin = FileUtils.dpToPx(MyApp.instance, 8.0);
            layoutParams.leftMargin = FileUtils.dpToPx(MyApp.instance, 4.0);
            layoutParams.bottomMargin = FileUtils.dpToPx(MyApp.instance, 8.0);
            helper.itemView.setLayoutParams(layoutParams);

            ImageView imgView = helper.getView(R.id.img_view);
            Glide.with(imgView)
                    .load(fileItem.path)
                    .apply(imageOptions)
                    .into(imgView);

            String type = "";
            // The first TABLE entry whose key occurs anywhere in the path wins; with no match the
            // type stays empty, so no play icon shows.
            for (String[] mapping : MimeTypes.TABLE) {
                if (fileItem.path.contains(mapping[0])) {
                    type = mapping[1];
                    break;
                }
            }

            ImageView play = helper.getView(R.id.play);
            if (type.contains("video")) {
                play.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }

            helper.itemView.setTag(type);
        } else {
            // split drops trailing empty pieces, so "a/b/" shows "b"; "/" splits to an empty array
            // and the whole path is shown.
            String[] segments = fileItem.path.split("/");
            String folderName;
            if (segments.length > 0) {
                folderName = segments[segments.length - 1];
            } else {
                folderName = fileItem.path;
            }

            helper.setText(R.id.file_name, folderName);
        }

        CheckBox checkBox = helper.getView(R.id.checkbox);
        if (multiSelect) {
            // Selection is keyed by layout position, the row's current place in the list.
            checkBox.setChecked(FileListStore.selectedPositions.contains(helper.getLayoutPosition()));
            helper.getView(R.id.checkbox).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not selection
            // is on.
            helper.getView(R.id.checkbox).setVisibility(View.INVISIBLE);
        }
    }
}
