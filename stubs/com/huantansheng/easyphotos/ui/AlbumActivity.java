/*
 * Builds a one-screen picker without a layout file. It loads MediaStore images into items, then
 * videos when Setting.showVideo is set, each newest first, and shows them in a three-column grid.
 * Taps toggle entries in picked, up to Setting.count. The button returns picked under
 * RESULT_PHOTOS with RESULT_OK. Setting.complexSelector and Setting.showGif are not read here,
 * unlike in the real picker.
 */
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.setting.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the photo picker screen (the picker is not served): lists the device's images
 * (and videos when {@code Setting.showVideo}) from MediaStore, lets the user tap up to
 * {@code Setting.count} of them, and returns them under "keyOfEasyPhotosResult".
 */
public class AlbumActivity extends Activity {
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";
    public final List<Photo> items = new ArrayList<>();
    public final ArrayList<Photo> picked = new ArrayList<>();
    public GridView grid;
    public Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (Setting.showVideo) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(RESULT_PHOTOS, picked));
            finish();
        });
        root.addView(done);
        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = new ImageView(AlbumActivity.this);
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setBackgroundColor(picked.contains(items.get(position)) ? Color.parseColor("#1E88E5") : Color.LTGRAY);
                view.setPadding(8, 8, 8, 8);
                if (Setting.imageEngine != null) {
                    Setting.imageEngine.loadPhoto(AlbumActivity.this, items.get(position).uri, view);
                }
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        showCount();
    }

    /** Picks or unpicks the item at position, at most Setting.count in all. */
    public void toggle(int position) {
        Photo item = items.get(position);
        if (!picked.remove(item) && picked.size() < Setting.count) {
            picked.add(item);
        }
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        done.setText("完成(" + picked.size() + "/" + Setting.count + ")");
    }

    private void query(Uri collection) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        try (Cursor cursor = getContentResolver().query(collection, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(new Photo(ContentUris.withAppendedId(collection, cursor.getLong(0)), cursor.getString(1), cursor.getString(2)));
            }
        }
    }
}
