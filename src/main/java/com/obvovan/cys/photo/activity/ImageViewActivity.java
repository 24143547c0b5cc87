package com.obvovan.cys.photo.activity;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base.tools.charset.FileUtils;
import app.detail.BaseActivity;
import app.detail.MediaGridAdapter;
import app.photo.detail.PathWrapper;

import com.cys.privacyphoto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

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
        FileUtils.listFiles(paths, new File(getIntent().getStringExtra("folderPath")));
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.id_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        adapter = new MediaGridAdapter(paths);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(getIntent().getIntExtra("position", 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCallback(final PathWrapper mPathWrapper) {
        Intent bgIntent = new Intent(this, LoginActivity.class);
        bgIntent.putExtra("type", "bgSwitch");
        startActivity(bgIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
