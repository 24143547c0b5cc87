/*
 * Click handler for the folder screen's add button that opens AddNewFolderActivity with the
 * fragment's folder type and isNew set to true; it starts it through the fragment with
 * REQUEST_CODE, so the fragment's onActivityResult handles the result.
 */
package app.ui.folder;

import android.content.Intent;
import android.view.View;

import com.obvovan.cys.photo.activity.AddNewFolderActivity;

public class FolderAddListener implements View.OnClickListener {
    public final FolderFragment fragment;

    public FolderAddListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AddNewFolderActivity.class);
        intent.putExtra("type", fragment.folderType);
        intent.putExtra("isNew", true);
        fragment.startActivityForResult(intent, FolderFragment.REQUEST_CODE);
    }
}
