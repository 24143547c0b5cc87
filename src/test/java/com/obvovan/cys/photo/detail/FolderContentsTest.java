/*
 * Drives the folder detail screen, and its entry from the main screen's cards, under Robolectric,
 * against real files in each seeded folder's directory. Helpers resolve a folder's directory
 * through FileListStore, write files with rising modification times from the shared clock, build
 * FileDetailActivity for a type and position, and run the main looper. waitFor polls until work
 * finished off the main thread shows up in the views. PickerProvider serves picked items and
 * records delete calls, so tests can check that originals are copied in and then removed. Covered:
 * the permission prompt, import from the album picker and the document chooser, opening items,
 * multi-select, move, delete, and the count returned to the main screen.
 */
package com.obvovan.cys.photo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bifan.txtreaderlib.ui.HwTxtPlayActivity;
import com.cys.privacyphoto.R;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.AlbumActivity;
import com.obvovan.cys.photo.MainActivity2;
import com.obvovan.cys.photo.activity.FileDetailActivity;
import com.obvovan.cys.photo.activity.ImageViewActivity;

import app.folder.FileListStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderContentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base time in epoch milliseconds. write raises it by 1000 before each use, so the first file
     * written gets 1_600_000_001_000, and later writes always sort later.
     */
    private long clock = 1_600_000_000_000L;

    /** The directory of the folder at position of the type's list (MyApp seeds them). */
    private File folder(String type, int position) {
        // The store's folder path is joined under the app files directory. The type must have at
        // least position + 1 seeded folders, or get throws.
        return new File(app.getFilesDir(), FileListStore.getInstance().getList(type).get(position).getFolderPath());
    }

    /** Writes text to dir/name, the files one second apart in the order they are written. */
    private File write(File dir, String name, String text) throws IOException {
        // mkdirs lets a folder's directory be written before the app has created it; its false
        // result when the directory already exists is ignored.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        file.setLastModified(clock += 1000);
        return file;
    }

    private FileDetailActivity open(String type, int position) {
        Intent intent = new Intent(app, FileDetailActivity.class).putExtra("type", type).putExtra("position", position);
        FileDetailActivity activity = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Advances virtual time by 50 ms and runs main-looper tasks that fall due, including short
        // delayed posts, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the listeners' worker threads are done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep, about 5 s in all, give background threads time
        // to work. Each round then runs what they posted back to the main looper, and the final
        // assert fails the test if done never becomes true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View child(RecyclerView list, int i) {
        // Looks the view up by adapter position through the layout manager, unlike getChildAt,
        // which indexes attached views. It returns null when that position is not laid out.
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // Each call removes the intent it returns, so repeated calls walk the recorded starts
        // oldest first.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTapOnAFolderCardAsksForStorageThenShowsItsFiles() throws Exception {
        // One image and one video in the same folder, so the play badge can be checked on both.
        write(folder("photo", 0), "a.jpg", "img");
        write(folder("photo", 0), "b.mp4", "vid");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        View card = main.photoFragment.recyclerView.getChildAt(0);

        // Without storage permission the tap only requests it. The request shows up as the
        // permission activity, and nothing else is started.
        card.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once permission is granted, the same tap starts the detail screen for a result instead.
        card.performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        FileDetailActivity photos = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
        idle();
        // Photo folders use a three-column grid, with the play icon shown only on the video.
        assertEquals(3, ((GridLayoutManager) photos.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(2, photos.recyclerView.getChildCount());
        assertEquals(View.GONE, child(photos.recyclerView, 0).findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, child(photos.recyclerView, 1).findViewById(R.id.play).getVisibility());

        write(folder("file", 1), "notes.txt", "text");
        FileDetailActivity files = open("file", 1);
        // File folders use a plain list that shows the file names.
        assertFalse(files.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("notes.txt", ((TextView) child(files.recyclerView, 0).findViewById(R.id.file_name)).getText().toString());
    }

    /**
     * A picker's provider: names its document plan.txt, serves document N from the cache's N.txt
     * through a file descriptor, and takes the delete of a picked item, or refuses it as a DocumentsProvider
     * does when a test sets refuseDelete.
     */
    public static class PickerProvider extends ContentProvider {
        /**
         * Static, so it persists across tests, and tests clear it first. Every delete is recorded
         * in call order, including refused ones.
         */
        public static final List<Uri> deleted = new ArrayList<>();
        /**
         * Reset in onCreate, so each newly registered provider accepts deletes until a test sets
         * the flag.
         */
        public static boolean refuseDelete;

        @Override
        public boolean onCreate() {
            refuseDelete = false;
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every URI gets one row with the same display name, whatever document it points to.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"plan.txt"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment picks the cache file, so document 12 is read from 12.txt. A
            // missing file makes ParcelFileDescriptor.open throw FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".txt"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(uri);
            if (refuseDelete) {
                // Thrown after the URI is recorded, so a refused delete still appears in deleted.
                throw new UnsupportedOperationException("Delete not supported");
            }
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void pickedPhotosAreCopiedInTheOriginalsRemovedAndShown() throws Exception {
        // The original sits in external storage, so the test can check that the import removes it.
        File original = write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "p.jpg", "pixels");
        Robolectric.setupContentProvider(PickerProvider.class, "media");
        PickerProvider.deleted.clear();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        FileDetailActivity activity = open("photo", 1);
        activity.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(101, picker.requestCode);

        ArrayList<Photo> picked = new ArrayList<>();
        // gone.jpg was never written, so it cannot be copied. The asserts expect only p.jpg to be
        // imported and only its URI to be deleted.
        picked.add(new Photo(Uri.parse("content://media/external/images/media/8"), "gone.jpg", original.getParent() + "/gone.jpg"));
        picked.add(new Photo(uri, "p.jpg", original.getPath()));
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(AlbumActivity.RESULT_PHOTOS, picked));
        // Copying runs off the main thread, so the test polls until the list shows the single
        // imported photo.
        waitFor(() -> activity.recyclerView.getChildCount() == 1);
        assertEquals("pixels", new String(Files.readAllBytes(new File(folder("photo", 1), "p.jpg").toPath()), StandardCharsets.UTF_8));
        assertFalse(original.exists());
        assertEquals(Arrays.asList(uri), PickerProvider.deleted);
        assertEquals(1, activity.recyclerView.getChildCount());
        // The folder's stored count is expected to follow the import.
        assertEquals(1, FileListStore.getInstance().getList("photo").get(1).getFolderCount());
    }

    @Test
    public void pickedTextDocumentsAreCopiedIntoTheFolderAndListed() throws Exception {
        Robolectric.setupContentProvider(PickerProvider.class, "docs");
        PickerProvider.deleted.clear();
        // Deletes through this provider throw, and the import is still expected to keep the copy
        // it made.
        PickerProvider.refuseDelete = true;
        Uri uri = Uri.parse("content://docs/document/12");
        write(app.getCacheDir(), "12.txt", "plan");
        File original = write(new File(Environment.getExternalStorageDirectory(), "Download"), "todo.txt", "todo");
        FileDetailActivity activity = open("file", 0);
        activity.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        assertEquals("text/plain", chooser.intent.getType());

        // Document 13 has no cache file, so opening it fails. The test expects it to add no item
        // and trigger no delete, and document 12 is then delivered.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/document/13")));
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> activity.recyclerView.getChildCount() == 1);
        // The copy takes the provider's display name, plan.txt, not the document id from the URI.
        assertEquals("plan", new String(Files.readAllBytes(new File(folder("file", 0), "plan.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(uri), PickerProvider.deleted);
        assertEquals(1, FileListStore.getInstance().getList("file").get(0).getFolderCount());

        activity.findViewById(R.id.add).performClick();
        // A file URI is also accepted: the file is copied under its own name and the original is
        // removed.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(original)));
        waitFor(() -> activity.recyclerView.getChildCount() == 2);
        assertEquals("todo.txt", ((TextView) child(activity.recyclerView, 1).findViewById(R.id.file_name)).getText().toString());
        assertEquals("todo", new String(Files.readAllBytes(new File(folder("file", 0), "todo.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(original.exists());
    }

    @Test
    public void aTapOnAPhotoOpensTheViewerOnThatPhoto() throws Exception {
        // The files are written c, a, b, so write-time order differs from name order. Position 1
        // holds a.png only if both the list and the viewer follow modification time rather than
        // name.
        for (String name : new String[]{"c.jpg", "a.png", "b.jpg"}) {
            write(folder("photo", 2), name, name);
        }
        FileDetailActivity activity = open("photo", 2);
        child(activity.recyclerView, 1).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        idle();
        assertEquals(new File(folder("photo", 2), "a.png").getPath(), viewer.paths.get(1));
        assertEquals(3, viewer.paths.size());
        // The viewer opens scrolled to the tapped position.
        assertEquals(1, ((LinearLayoutManager) viewer.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void videosAndOtherDocumentsOpenInAnOutsideAppThroughTheFileProvider() throws Exception {
        write(folder("photo", 3), "clip.mp4", "frames");
        FileDetailActivity photos = open("photo", 3);
        child(photos.recyclerView, 0).performClick();
        assertOpened(nextStarted(photos), "video/mp4");

        // The viewer is also opened directly on the folder, to check that it too marks the video
        // and hands it off.
        Intent viewerIntent = new Intent(app, ImageViewActivity.class).putExtra("folderPath", folder("photo", 3).getPath());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, viewerIntent).setup().get();
        idle();
        assertEquals(View.VISIBLE, child(viewer.recyclerView, 0).findViewById(R.id.play).getVisibility());
        child(viewer.recyclerView, 0).performClick();
        assertOpened(nextStarted(viewer), "video/mp4");

        write(folder("file", 2), "report.pdf", "%PDF");
        FileDetailActivity files = open("file", 2);
        child(files.recyclerView, 0).performClick();
        assertOpened(nextStarted(files), "application/pdf");
    }

    /**
     * Items are handed out as content URIs under the app's FileProvider authority, with the MIME
     * type from the extension: mp4 gives video/mp4 and pdf gives application/pdf.
     */
    private static void assertOpened(Intent intent, String type) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(type, intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.cys.privacyphoto.fileprovider", intent.getData().getAuthority());
    }

    @Test
    public void aTapOnATextFileShowsItInTheReader() throws Exception {
        // gbk.txt is written directly and keeps the real current time, later than the clock's
        // 1_600_000_001_000, so it lands second. The reader must show both the UTF-8 text and the
        // GBK text correctly.
        File text = write(folder("file", 0), "diary.txt", "今天 sunny");
        File gbk = new File(folder("file", 0), "gbk.txt");
        Files.write(gbk.toPath(), "中文测试".getBytes("GBK"));
        FileDetailActivity activity = open("file", 0);
        String[] shown = new String[2];
        for (int i = 0; i < 2; i++) {
            child(activity.recyclerView, i).performClick();
            Intent intent = nextStarted(activity);
            assertEquals(HwTxtPlayActivity.class.getName(), intent.getComponent().getClassName());
            shown[i] = Robolectric.buildActivity(HwTxtPlayActivity.class, intent).setup().get().textView.getText().toString();
        }
        assertEquals("[今天 sunny, 中文测试]", Arrays.toString(shown));
        // Reading leaves the source file in place.
        assertTrue(text.exists());
    }

    @Test
    public void aLongPressEntersMultiSelectTapsToggleAndSelectAllClears() throws Exception {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            write(folder("photo", 0), name, name);
        }
        FileDetailActivity activity = open("photo", 0);
        // A long press enters multi-select, showing the bottom bar and a checkbox on every item.
        child(activity.recyclerView, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, child(activity.recyclerView, 2).findViewById(R.id.checkbox).getVisibility());

        child(activity.recyclerView, 1).performClick();
        idle();
        // The selection is kept as adapter positions in the static FileListStore.selectedPositions
        // list; a second tap on the same item removes its position.
        assertEquals(Arrays.asList(1), FileListStore.selectedPositions);
        assertTrue(((CheckBox) child(activity.recyclerView, 1).findViewById(R.id.checkbox)).isChecked());
        child(activity.recyclerView, 1).performClick();
        assertTrue(FileListStore.selectedPositions.isEmpty());

        // Select all fills every position and changes its label; pressing it again clears the
        // selection and restores the label.
        activity.selectAllButton.performClick();
        assertEquals(Arrays.asList(0, 1, 2), FileListStore.selectedPositions);
        assertEquals("清除", activity.selectAllButton.getText().toString());
        activity.selectAllButton.performClick();
        assertTrue(FileListStore.selectedPositions.isEmpty());
        assertEquals("全选", activity.selectAllButton.getText().toString());
    }

    @Test
    public void moveCopiesTheSelectionToDcimAndRemovesItFromTheFolder() throws Exception {
        write(folder("photo", 1), "a.jpg", "a");
        File b = write(folder("photo", 1), "b.jpg", "b");
        File c = write(folder("photo", 1), "c.jpg", "c");
        File target = new File(Environment.getExternalStorageDirectory(), "DCIM/privacyphoto");
        // c.jpg is created as a directory in the target, so copying c there cannot succeed. The
        // test expects c to stay in the folder while b moves.
        assertTrue(new File(target, "c.jpg").mkdirs());
        FileDetailActivity activity = open("photo", 1);
        child(activity.recyclerView, 0).performLongClick();
        // A long press alone selects nothing, so move here finds an empty selection: it shows the
        // tip toast and leaves multi-select.
        activity.findViewById(R.id.move).performClick();
        idle();
        assertEquals(app.getString(R.string.unselect_any_content_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.adapter.multiSelect);

        child(activity.recyclerView, 0).performLongClick();
        idle();
        child(activity.recyclerView, 1).performClick();
        child(activity.recyclerView, 2).performClick();
        activity.findViewById(R.id.move).performClick();
        // The move finishes off the main thread; multi-select turning off marks the end.
        waitFor(() -> !activity.adapter.multiSelect);
        assertEquals("b", new String(Files.readAllBytes(new File(target, "b.jpg").toPath()), StandardCharsets.UTF_8));
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertEquals("移动至目录：" + target.getPath(), ShadowToast.getTextOfLatestToast());
        // Two items remain: a, never selected, and c, whose move failed; the stored folder count
        // matches.
        assertEquals(2, activity.recyclerView.getChildCount());
        assertEquals(2, FileListStore.getInstance().getList("photo").get(1).getFolderCount());
    }

    @Test
    public void deleteAsksFirstCancelKeepsAndConfirmRemoves() throws Exception {
        File a = write(folder("file", 1), "a.txt", "a");
        write(folder("file", 1), "b.txt", "b");
        FileDetailActivity activity = open("file", 1);
        child(activity.recyclerView, 0).performLongClick();
        idle();
        // The long press only enters multi-select, so a tap is needed to select the first file.
        child(activity.recyclerView, 0).performClick();

        activity.findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除选定文件？", ((TextView) dialog.findViewById(R.id.tv_message_dialog)).getText().toString());
        // Cancel closes the dialog and deletes nothing; both items stay in the activity's list.
        dialog.findViewById(R.id.tv_cancel_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.exists());
        assertEquals(2, activity.items.size());

        activity.findViewById(R.id.delete).performClick();
        // Confirming deletes off the main thread, and the list then holds only b.txt.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm_dialog).performClick();
        waitFor(() -> !activity.adapter.multiSelect);
        assertFalse(a.exists());
        assertEquals(1, activity.recyclerView.getChildCount());
        assertEquals("b.txt", ((TextView) child(activity.recyclerView, 0).findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void backLeavesMultiSelectThenTheGridShowsTheNewCount() throws Exception {
        write(folder("photo", 0), "a.jpg", "a");
        write(folder("photo", 0), "b.jpg", "b");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        idle();
        main.photoFragment.recyclerView.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        FileDetailActivity activity = Robolectric.buildActivity(FileDetailActivity.class, intent).setup().get();
        idle();

        child(activity.recyclerView, 0).performLongClick();
        // The first back only leaves multi-select; the second back finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.adapter.multiSelect);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The detail screen's result is handed to the main screen by hand, since Robolectric does
        // not deliver it. The card's count then reads 2.
        shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
        TextView count = main.photoFragment.recyclerView.getChildAt(0).findViewById(R.id.text_file_count);
        assertEquals("2", count.getText().toString());
    }
}
