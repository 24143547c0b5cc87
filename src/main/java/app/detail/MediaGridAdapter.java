/*
 * Binds a list of file paths to grid cells. Each cell loads its path as a centre-cropped Glide
 * thumbnail and takes a type from the first MimeTypes.TABLE row whose first column occurs in the
 * path. It shows a play icon for video types and stores the type as the cell's tag, which
 * VideoClickListener reads on click.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvovan.cys.photo.MyApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cys.privacyphoto.R;

import app.util.MimeTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MediaGridAdapter extends RecyclerView.Adapter {

    public List<String> paths;

    /**
     * The options skip the memory cache, cache all on disk, and show icon_image_error on
     * failure.
     */
    public RequestOptions glideOptions = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.mipmap.icon_image_error);

    public MediaGridAdapter(List<String> data) {
        super();
        this.paths = data;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MediaViewHolder viewHolder = (MediaViewHolder) holder;

        String currentPath = paths.get(position);
        // 设置文件图标
        Glide
                .with(MyApp.instance)
                .load(currentPath)
                .apply(glideOptions)
                .centerCrop()
                .into(viewHolder.thumbnail);
        viewHolder.thumbnail.setVisibility(View.VISIBLE);

        // Stays empty when no row matches; then the play icon is hidden and a click does nothing.
        String type = "";
        //判断视频还是图片类型
        for (String[] mapping : MimeTypes.TABLE) {
            // The match is a substring anywhere in the path, not only at its end, and the first
            // row in table order wins.
            if (currentPath.contains(mapping[0])) {
                type = mapping[1];
                break;
            }
        }
        if (type.contains("video")){
            viewHolder.playIcon.setVisibility(View.VISIBLE);
        }else{
            // Hiding the icon here matters because a recycled holder keeps the visibility from its
            // previous row.
            viewHolder.playIcon.setVisibility(View.GONE);
        }
        // Set on every bind, because VideoClickListener casts the tag to String and calls contains
        // on it.
        viewHolder.itemView.setTag(type);
        viewHolder.itemView.setOnClickListener(new VideoClickListener( this, currentPath) );
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from item_tiktok without attaching to parent; the holder looks up wallpaper_img
        // and play once per cell.
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiktok, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count reads paths directly, so a change to that list shows only after the adapter is
        // notified.
        return paths.size();
    }


    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView playIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.wallpaper_img);
            playIcon = itemView.findViewById(R.id.play);
        }
    }

}
