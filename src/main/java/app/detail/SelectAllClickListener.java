/*
 * Toggles selection of every item in a FileDetailActivity and uses the button text as the state.
 * "全选" selects every position and switches the text to "清除". Any other text clears the selection
 * and switches it back.
 */
package app.detail;

import android.view.View;

import com.obvovan.cys.photo.activity.FileDetailActivity;

import app.folder.FileListStore;

public class SelectAllClickListener implements View.OnClickListener {

    public final FileDetailActivity activity;

    public SelectAllClickListener(FileDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectAllButton.getText().equals("全选")) {
            for (int i = 0; i < activity.items.size(); i++) {
                // The contains check keeps positions unique when some were already selected.
                if (!FileListStore.selectedPositions.contains(i)) {
                    FileListStore.selectedPositions.add(i);
                }
            }
            activity.selectAllButton.setText("清除");
        } else {
            FileListStore.selectedPositions.clear();
            activity.selectAllButton.setText("全选");
        }
        // Redraws the list after both branches so the cells show the new selection.
        activity.adapter.notifyDataSetChanged();
    }
}
