package com.obvovan.cys.photo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.BaseActivity;
import app.detail.DeleteClickListener;
import app.detail.MoveClickListener;
import app.detail.SelectAllClickListener;
import app.detail.ToolbarClickListener;
import app.folder.FileListStore;
import app.photo.detail.DetailHandler;
import app.photo.detail.DocumentDetailHandler;
import app.photo.detail.PhotoDetailHandler;
import app.photo.list.FileItem;
import app.photo.list.FileListAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cys.privacyphoto.R;
import com.obvovan.cys.photo.bean.FolderBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one folder, started with "type" (photo or file) and "position" in that type's
 * folder list. The handler of the folder kind lists, picks, takes in the picked files and opens
 * an item. A long press enters multi-select with select all, move and delete; back leaves it, and
 * otherwise returns "flag" so that the folder grid reloads the new count.
 */
public class FileDetailActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

    public String type;

    public int position;

    public FolderBean folderBean;

    public DetailHandler handler;

    public List<FileItem> items;

    public FileListAdapter adapter;

    public RecyclerView recyclerView;

    public View bottomBar;

    public TextView selectAllButton;

    public Browser browser = new Browser();

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_detail;
    }

    @Override
    public void initData() {
        type = getIntent().getStringExtra("type");
        position = getIntent().getIntExtra("position", 0);
        folderBean = FileListStore.getInstance().getList(type).get(position);
        // Any type other than "photo" gets the document handler.
        handler = "photo".equals(type) ? new PhotoDetailHandler(this, folderBean) : new DocumentDetailHandler(this, folderBean);
        items = handler.listFiles(new File(getFilesDir(), folderBean.getFolderPath()));
        // The selection is static and outlives this screen, so each opening starts with none.
        FileListStore.selectedPositions.clear();
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(folderBean.getFolderName());
        findViewById(R.id.add).setOnClickListener(new ToolbarClickListener(this));
        recyclerView = findViewById(R.id.id_recycler);
        bottomBar = findViewById(R.id.bottom_bar);
        selectAllButton = findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));
        findViewById(R.id.move).setOnClickListener(new MoveClickListener(this));
        findViewById(R.id.delete).setOnClickListener(new DeleteClickListener(this));

        // The listeners shorten items on worker threads, so the adapter shows a copy that only the
        // UI thread replaces (showItems).
        adapter = new FileListAdapter(new ArrayList<>(items));
        adapter.mOnItemClickListener = this;
        adapter.mOnItemLongClickListener = this;
        // Photos show three to a row, files one per row.
        recyclerView.setLayoutManager("photo".equals(type) ? new GridLayoutManager(this, 3) : new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * In multi-select a tap toggles the item; otherwise the handler opens it.
     */
    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (adapter.multiSelect) {
            // remove(Integer) removes by value; remove(int) would remove the element at that
            // index.
            if (!FileListStore.selectedPositions.remove(Integer.valueOf(position))) {
                FileListStore.selectedPositions.add(position);
            }
            adapter.notifyItemChanged(position);
        } else {
            String folderPath = new File(getFilesDir(), folderBean.getFolderPath()).getPath();
            // The tapped position is used as an index into items, which showItems keeps in step
            // with the adapter's copy.
            handler.openItem(position, folderPath, items.get(position).path, view);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (!adapter.multiSelect) {
            adapter.multiSelect = true;
            bottomBar.setVisibility(View.VISIBLE);
            // All rows are rebound, since the mode change applies to each of them.
            adapter.notifyDataSetChanged();
        }
        // True consumes the long press, so no click follows it.
        return true;
    }

    /**
     * The handlers call this from worker threads with each saved path, or null when nothing was
     * saved.
     */
    public void addImage(String path) {
        if (path == null) {
            return;
        }
        runOnUiThread(() -> {
            FileItem item = new FileItem();
            item.path = path;
            item.type = "photo".equals(type) ? "photo" : "folder";
            // items only grows on the UI thread; the adapter gets a fresh copy next.
            items.add(item);
            showItems();
            // Saved after each added file, so the count holds even if the screen is left without
            // back.
            saveFolder();
        });
    }

    /**
     * Delete and move call this from a worker thread once items is shortened, so it runs on the UI
     * thread.
     */
    @Override
    public void onBackPressed() {
        runOnUiThread(() -> {
            // Saved before both branches, so leaving multi-select and leaving the screen both keep
            // the new count.
            saveFolder();
            if (adapter.multiSelect) {
                adapter.multiSelect = false;
                FileListStore.selectedPositions.clear();
                selectAllButton.setText("全选");
                bottomBar.setVisibility(View.GONE);
                // Redraws the list with no selection once multi-select is off.
                showItems();
            } else {
                Intent intent = new Intent();
                intent.putExtra("flag", true);
                intent.putExtra("type", type);
                setResult(RESULT_OK, intent);
                // Goes to the base handling directly; calling onBackPressed() here would post this
                // lambda again without end.
                FileDetailActivity.super.onBackPressed();
            }
        });
    }

    public void showItems() {
        adapter.mData = new ArrayList<>(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the folder's file count and, for photos, its last file as the grid shows them.
     */
    public void saveFolder() {
        folderBean.setFolderCount(items.size());
        if ("photo".equals(type)) {
            // The last file in list order, or null once the folder is empty.
            folderBean.setLastImgPath(items.isEmpty() ? null : items.get(items.size() - 1).path);
        }
        FileListStore store = FileListStore.getInstance();
        // Saves the whole list of this type, not only this folder.
        store.save(type, store.getList(type));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handlers read the data unchecked, so only a result with data reaches them.
        if (resultCode == RESULT_OK && data != null) {
            handler.onResult(requestCode, data);
        }
    }

    /**
     * The add action: the picker of the folder kind.
     */
    public class Browser {
        public void show() {
            handler.openFilePicker();
        }
    }
}
