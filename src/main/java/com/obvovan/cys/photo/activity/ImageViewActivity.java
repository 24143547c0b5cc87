package com.obvovan.cys.photo.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base.tools.charset.FileUtils;
import app.detail.BaseActivity;
import app.detail.MediaGridAdapter;

import com.cys.privacyphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the files of the folder "folderPath" one page at a time, starting at "position" of the
 * folder's listing; a video page has a play badge and opens in a player when tapped.
 */
public class ImageViewActivity extends BaseActivity {

    public List<String> paths = new ArrayList<>();

    public RecyclerView recyclerView;

    public MediaGridAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_view;
    }

    @Override
    public void initData() {
        // Needs the "folderPath" extra; new File(null) throws NullPointerException.
        FileUtils.listFiles(paths, new File(getIntent().getStringExtra("folderPath")));
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.id_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The snap helper settles on one whole item, so the vertical list pages one file at a
        // time.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new MediaGridAdapter(paths);
        recyclerView.setAdapter(adapter);
        // "position" indexes paths, which is filled in listing order before the adapter is made.
        recyclerView.scrollToPosition(getIntent().getIntExtra("position", 0));
    }
}
