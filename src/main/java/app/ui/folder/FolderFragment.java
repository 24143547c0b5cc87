/*
 * Shows a two-column grid of the folders of one type, taken from FileListStore and chosen by the
 * "type"-less argument read in onViewCreated. A tap opens FileDetailActivity once both storage
 * permissions are granted. A long press, or the add button through FolderAddListener, opens
 * AddNewFolderActivity. All three start with REQUEST_CODE, and onActivityResult reloads the list
 * only when such a result is OK and carries a true "flag" extra. progressDialog, bottomBar and
 * adapter are public so that DismissProgressTask can act on them.
 */
package app.ui.folder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.folder.FileListStore;
import app.folder.FolderAdapter;

import com.obvovan.cys.photo.activity.AddNewFolderActivity;
import com.obvovan.cys.photo.activity.FileDetailActivity;
import com.obvovan.cys.photo.bean.FolderBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cys.privacyphoto.R;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

    /**
     * FolderAddListener also uses this code, so results from every activity launched here pass the
     * requestCode check in onActivityResult; a result with any other code never triggers a reload.
     */
    static final int REQUEST_CODE = 104;
    public static final String TAG = FolderFragment.class.getSimpleName();

    public RecyclerView recyclerView;



    public FolderAdapter adapter;



    /**
     * It is not created in this class; DismissProgressTask cancels it only when it is non-null.
     */
    public ProgressDialog progressDialog;

    public LinearLayout bottomBar;
    public String folderType;


    public List<FolderBean> folders;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout_* attributes on the layout's root are ignored.
        return inflater.inflate(R.layout.fragment_folder, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled result or another request code leaves the list
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                if (data.getBooleanExtra("flag", false)) {
                    // The store can return null, and it is replaced with an empty list so the
                    // adapter never holds null data.
                    folders=FileListStore.getInstance().getList(folderType);
                    // swap the reloaded list into the adapter and redraw
                    adapter.mData = folders == null ? new ArrayList<>() : folders;
                    // BaseQuickAdapter tracks the last animated position in mLastPosition;
                    // resetting it to -1 lets the reloaded items animate again.
                    adapter.mLastPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            folderType = arguments.getString(null);
        }

        TextView title=view.findViewById(R.id.title);
        // Only the exact value "photo" selects the first title; any other type gets the second.
        title.setText(folderType.equals("photo")?"私密相册":"私密文件");

        recyclerView = view.findViewById(R.id.id_recycler);
        bottomBar = view.findViewById(R.id.bottom_bar);

        View add = view.findViewById(R.id.add);
        add.setOnClickListener(new FolderAddListener(this));

        folders = FileListStore.getInstance().getList(folderType);

        adapter = new FolderAdapter(folders);

        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        // The listeners are plain field assignments that route taps and long presses to this
        // fragment's callbacks.
        adapter.mOnItemClickListener = this;
        adapter.mOnItemLongClickListener = this;

    }



    @SuppressLint("WrongConstant")
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // If write access is missing, or else read access is missing, both permissions are
        // requested and this tap opens nothing; below API 23 no request is made, so the tap does
        // nothing. Only with both granted does the item open.
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            }
        } else {
            // The clicked position and folder type tell the detail screen which item to show, and
            // REQUEST_CODE lets its "flag" result reload the grid.
            Intent intent = new Intent(getActivity(), FileDetailActivity.class);
            intent.putExtra("type", folderType);
            intent.putExtra("position", position);
            startActivityForResult(intent,REQUEST_CODE);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        Log.d(TAG, "onItemLongClick");


        // Unlike the add button, this passes the pressed position and no isNew extra.
        Intent intent = new Intent(getActivity(), AddNewFolderActivity.class);
        intent.putExtra("type", folderType);
        intent.putExtra("position", position);

        startActivityForResult(intent, REQUEST_CODE);

        // Returning true consumes the long press, so no tap follows it.
        return true;
    }


}
