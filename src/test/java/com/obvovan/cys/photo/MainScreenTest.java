package com.obvovan.cys.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.folder.FileListStore;
import app.folder.MmkvStore;

import com.cys.privacyphoto.R;
import com.huantansheng.easyphotos.setting.Setting;
import com.huantansheng.easyphotos.ui.AlbumActivity;
import com.obvovan.cys.photo.activity.AddNewFolderActivity;
import com.obvovan.cys.photo.bean.FolderBean;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs against the seeded photo folders, in order 家庭, 美食, 自拍, 旅行.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MainActivity2 main;
    RecyclerView grid;

    @Before
    public void startMainScreen() {
        // A fresh main screen per test; idling lets the photo grid bind before it is read.
        main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        grid = main.photoFragment.recyclerView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View tab(int index) {
        return main.navigator.titleContainer.getChildAt(index);
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so this tells which
     * resource an ImageView shows without comparing pixels.
     */
    static boolean shows(View image, int resId) {
        return ((ImageView) image).getDrawable().getConstantState() == ContextCompat.getDrawable(image.getContext(), resId).getConstantState();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the editor as the long press does and returns it. */
    AddNewFolderActivity edit(int position) {
        // performLongClick is true only if a listener handled the press.
        assertTrue(grid.getChildAt(position).performLongClick());
        // The editor is started for a result, so the grid can update when it returns.
        return Robolectric.buildActivity(AddNewFolderActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void tabTapsSwitchPagesAndSwipesMoveTheTabBar() {
        // A tab tap moves the pager and swaps the tab icons.
        tab(1).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(shows(tab(1).findViewById(R.id.tab_icon), R.mipmap.file_select));
        assertTrue(shows(tab(0).findViewById(R.id.tab_icon), R.mipmap.picture_unselect));
        // Setting the pager page directly, as a swipe does, must update the tab bar too.
        main.viewPager.setCurrentItem(2);
        assertTrue(shows(tab(2).findViewById(R.id.tab_icon), R.mipmap.setting_select));
        assertEquals(ContextCompat.getColor(main, R.color.tab_select), ((TextView) tab(2).findViewById(R.id.tab_title)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.tab_unselect), ((TextView) tab(1).findViewById(R.id.tab_title)).getCurrentTextColor());
    }

    @Test
    public void folderGridShowsTwoColumnsWithCoverNameAndCount() {
        // Two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        FolderBean plain = new FolderBean();
        plain.setFolderName("空");
        plain.setFolderCount(3);
        // A folder with no cover image set falls back to the default cover.
        main.photoFragment.folders.add(0, plain);
        main.photoFragment.adapter.notifyDataSetChanged();
        idle();
        View card = grid.getChildAt(0);
        assertEquals("空", text(card, R.id.text_file_name));
        assertEquals("3", text(card, R.id.text_file_count));
        assertTrue(shows(card.findViewById(R.id.img_icon), R.mipmap.cover_default));
    }

    @Test
    public void newFolderGoesToTheHeadOfTheGridUnlessItsNameIsEmptyOrTaken() {
        // Adding from the photo page tags the editor with type "photo".
        main.photoFragment.getView().findViewById(R.id.add).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("photo", request.getStringExtra("type"));
        AddNewFolderActivity add = Robolectric.buildActivity(AddNewFolderActivity.class, request).setup().get();
        // An empty name is refused, and so is "美食", a seeded folder's name.
        add.tvSave.performClick();
        assertEquals("名字不能为空！", ShadowToast.getTextOfLatestToast());
        add.folderNameEd.setText("美食");
        add.tvSave.performClick();
        assertEquals("命名重复", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add.folderNameEd.setText("宠物");
        add.tvSave.performClick();
        assertTrue(add.isFinishing());
        // Saving creates the folder's directory at files/photo/<name>.
        assertTrue(new File(main.getFilesDir(), "photo/宠物").isDirectory());
        // Robolectric does not pass results between activities, so the editor's result is handed
        // back to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        // Four seeded folders plus the new one, which goes to the head.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("宠物", text(grid.getChildAt(0), R.id.text_file_name));

        // Closing the editor with back returns RESULT_CANCELED.
        AddNewFolderActivity cancelled = Robolectric.buildActivity(AddNewFolderActivity.class, request).setup().get();
        cancelled.back.performClick();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void longPressEditsTheFolderInPlace() throws Exception {
        // A file inside 美食 (position 1), to check it moves along with a rename.
        assertTrue(new File(main.getFilesDir(), "photo/美食/a.jpg").createNewFile());
        AddNewFolderActivity edit = edit(1);
        assertEquals("美食", edit.folderNameEd.getText().toString());
        // In edit mode save is hidden and delete is shown; the finish button stores the change.
        assertEquals(View.GONE, edit.tvSave.getVisibility());
        assertEquals(View.VISIBLE, edit.tvDelete.getVisibility());
        // Renaming to another folder's name is refused and the editor stays open.
        edit.folderNameEd.setText("家庭");
        edit.finish.performClick();
        assertEquals("命名重复", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.folderNameEd.setText("小吃");
        edit.remarksEd.setText("街边");
        edit.finish.performClick();
        FolderBean folder = FileListStore.getInstance().getList("photo").get(1);
        assertEquals("小吃", folder.getFolderName());
        assertEquals("街边", folder.getRemarks());
        // The stored folder path changes with the name, and the folder's files are found under it.
        assertTrue(new File(main.getFilesDir(), folder.getFolderPath() + "/a.jpg").exists());
    }

    /** MediaStore as the picker sees it: one image on the device. */
    public static class OneImageMediaStore extends ContentProvider {
        /**
         * Set by the test before the provider is queried; it is the path placed in the image row.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Rows follow the picker's projection order; the row carries three values for the
            // three columns it asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only image URIs get a row, so any video query comes back empty.
            if (uri.getPath().contains("images")) {
                cursor.addRow(new Object[]{7L, "cat.png", path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void imagePickedInThePickerBecomesTheCover() throws Exception {
        OneImageMediaStore.path = new File(main.getExternalFilesDir(null), "cat.png").getPath();
        // Registered under the MediaStore authority "media", so the picker's MediaStore queries
        // reach this provider.
        Robolectric.setupContentProvider(OneImageMediaStore.class, "media");
        // The picker's settings are static and persist between uses. Stale values are set here to
        // show the cover picker resets them to a single image, "(0/1)".
        Setting.count = 9; // as an earlier import's picker left it
        Setting.showVideo = true;
        AddNewFolderActivity edit = edit(0);
        edit.icon.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The cover picker uses request code 101.
        assertEquals(101, pick.requestCode);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick.intent).setup().get();
        assertEquals("完成(0/1)", album.done.getText().toString());
        album.grid.performItemClick(null, 0, 0);
        album.done.performClick();
        // The picker's result is passed to the editor by hand, then finish saves the cover.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        edit.finish.performClick();
        // The cover stored is the picked image's file path.
        assertEquals(OneImageMediaStore.path, FileListStore.getInstance().getList("photo").get(0).getIcon());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFolderWithItsFiles() throws Exception {
        // 旅行 is at position 3; a file is put inside to check it is removed with the folder.
        File dir = new File(main.getFilesDir(), "photo/旅行");
        assertTrue(new File(dir, "a.jpg").createNewFile());
        AddNewFolderActivity edit = edit(3);
        edit.tvDelete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the dialog keeps the folder.
        dialog.findViewById(R.id.tv_cancel_dialog).performClick();
        assertTrue(dir.exists());
        edit.tvDelete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm_dialog).performClick();
        // Deletion finishes off the main thread; this waits up to about 2 s for the editor to
        // close.
        for (int i = 0; i < 100 && !edit.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dir.exists());
        List<FolderBean> photos = FileListStore.getInstance().getList("photo");
        // Four seeded folders less the deleted one; 自拍 stays last.
        assertEquals(3, photos.size());
        assertEquals("自拍", photos.get(2).getFolderName());
    }

    @Test
    public void foldersSurviveARestart() {
        FileListStore store = FileListStore.getInstance();
        List<FolderBean> photos = store.getList("photo");
        photos.remove(0);
        store.save("photo", photos);
        // a new process starts with no singletons
        FileListStore.instance = null;
        MmkvStore.instance = null;
        MyApp.instance.onCreate();
        photos = FileListStore.getInstance().getList("photo");
        // The removal was saved, so 美食 now heads the list.
        assertEquals(3, photos.size());
        assertEquals("美食", photos.get(0).getFolderName());
    }

    @Test
    public void backLeavesTheFileTabsEditModeBeforeClosing() {
        // Edit mode is switched on directly, as the file page would.
        main.fileFragment.adapter.editMode = true;
        main.fileFragment.bottomBar.setVisibility(View.VISIBLE);
        // The first back only leaves edit mode and hides the bar; the second closes the screen.
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertFalse(main.fileFragment.adapter.editMode);
        assertEquals(View.GONE, main.fileFragment.bottomBar.getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
