/*
 * Runnable that ends a batch action on FolderFragment by cancelling its progress dialog, leaving
 * adapter edit mode, redrawing and hiding the bottom bar; it touches views, so it must run on the
 * main thread.
 */
package app.ui.folder;

import android.view.View;

public class DismissProgressTask implements Runnable {
    public final FolderFragment fragment;

    public DismissProgressTask(FolderFragment folderFragment) {
        fragment = folderFragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.cancel();
        }

        fragment.adapter.editMode = false;
        fragment.adapter.notifyDataSetChanged();
        fragment.bottomBar.setVisibility(View.GONE);
    }
}
