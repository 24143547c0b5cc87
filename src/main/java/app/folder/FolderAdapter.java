/*
 * Shows folders in a two-column grid. Each cell is half the screen width less 10dp and holds a
 * square cover 50dp narrower. The cover is the folder's icon if set, else its last image path,
 * else cover_default. Images load through Glide with centre crop, 20px rounded corners and full
 * disk caching. The name and count fill the two text views.
 */
package app.folder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.cys.photo.MyApp;
import com.obvovan.cys.photo.bean.FolderBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cys.privacyphoto.R;

import app.base.tools.charset.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FolderAdapter extends BaseQuickAdapter {
    public int itemWidth;
    public RequestOptions imageOptions;
    public boolean editMode;

    public FolderAdapter(@Nullable List<FolderBean> data) {
        super(R.layout.item_main_layout, data);
        // Integer division halves the width. If dpToPx gives 30 for 10dp, a 1080px screen yields
        // 540 - 30 = 510px cells.
        itemWidth = MyApp.instance.getResources().getDisplayMetrics().widthPixels / 2 - FileUtils.dpToPx(MyApp.instance, 10.0);
        RequestOptions cropOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // CenterCrop runs before RoundedCorners, so the corners are cut from the already cropped
        // image.
        imageOptions = cropOptions.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(20)));


    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, Object item) {
        FolderBean folder = (FolderBean) item;
        helper.convertView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView imageView = helper.getView(R.id.img_icon);
        // With the numbers above and 150px for 50dp, the cover is 510 - 150 = 360px square.
        int imageWidth = itemWidth - FileUtils.dpToPx(MyApp.instance, 50.0);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageWidth));
        if (!TextUtils.isEmpty(folder.getIcon())) {
            // cover_default shows while the image loads.
            Glide.with(imageView).load(folder.getIcon()).placeholder(R.mipmap.cover_default).apply(imageOptions).into(imageView);
        } else {
            if (TextUtils.isEmpty(folder.getLastImgPath())) {
                imageView.setImageResource(R.mipmap.cover_default);
            } else {
                Glide.with(imageView).load(folder.getLastImgPath()).placeholder(R.mipmap.cover_default).apply(imageOptions).into(imageView);
            }
        }

        helper.setText(R.id.text_file_name, folder.getFolderName());
        // Converted to a String so the text overload of setText is used rather than an int one.
        helper.setText(R.id.text_file_count, String.valueOf(folder.getFolderCount()));
    }

}
