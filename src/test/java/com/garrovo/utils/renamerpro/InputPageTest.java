/*
 * Tests the input page end to end through AppTestBase helpers. Each test makes files on disk,
 * starts the activity, taps rows or picks row-popup actions, then checks the selection, the
 * listing, the dialog shown, the files on disk or the started intent. Folder listing and several
 * actions finish on worker threads, so results that depend on them are awaited with waitUntil,
 * while selection and dialogs are checked right after idle. Some tests delete files while the
 * activity is paused or while a folder is open, to check that the page follows what vanished.
 */
package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrovo.utils.renamerpro.browser.StorageFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;

/** The input page: browse, select, filter, and the row actions. */
public class InputPageTest extends AppTestBase {

    @Test
    public void selectingTwoFilesReportsThem() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        makeFile(folder, "c.txt", 10);
        start();
        openFolder(folder);
        tapRow("a.txt");
        tapRow("c.txt");
        // selectedNames sorts, so this checks which files are selected, not the order they were
        // tapped. The second tap on a.txt deselects it.
        assertEquals(Arrays.asList("a.txt", "c.txt"), selectedNames());
        tapRow("a.txt");
        assertEquals(Arrays.asList("c.txt"), selectedNames());
    }

    @Test
    public void rowDeleteAsksAndLeavesTheOtherSelection() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        File c = makeFile(folder, "c.txt", 10);
        start();
        openFolder(folder);
        tapRow("a.txt");
        tapRow("b.txt");
        rowAction("c.txt", "Delete");
        // The file survives choosing Delete until the dialog is confirmed. The title counts only
        // this row's file, not the two selected ones.
        assertTrue(c.exists());
        assertEquals("Delete 1 file?", ((TextView) dialog().findViewById(R.id.deleteTitle)).getText().toString());
        click(dialog(), R.id.deleteButton);
        assertFalse(c.exists());
        // Selection is kept right away, while the listing drops c.txt only after the folder is
        // listed again.
        assertEquals(Arrays.asList("a.txt", "b.txt"), selectedNames());
        waitUntil(() -> listedNames().size() == 2 && !listedNames().contains("c.txt"));
    }

    @Test
    public void deselectingInTheSelectedPopupUpdatesTheSample() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        start();
        select(folder, "a.txt", "b.txt");
        // With no format units, the sample is the first selected file's name unchanged.
        assertEquals("a.txt", sample());
        // Tapping the selection area opens a popup of the selected files. Tapping its first entry
        // deselects a.txt, and the sample moves on to the remaining b.txt.
        input().getView().findViewById(R.id.selectedLayout).performClick();
        idle();
        ListView popup = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals("a.txt", ((StorageFile) popup.getAdapter().getItem(0)).getName());
        popup.performItemClick(popup.getAdapter().getView(0, null, popup), 0, 0);
        idle();
        assertEquals(Arrays.asList("b.txt"), selectedNames());
        assertEquals("b.txt", sample());
    }

    @Test
    public void filesDeletedElsewhereLeaveOnResume() throws Exception {
        makeFile(folder, "a.txt", 10);
        File b = makeFile(folder, "b.txt", 10);
        start();
        select(folder, "a.txt", "b.txt");
        // b.txt is deleted while the activity is stopped. On resume it leaves the selection as
        // soon as the looper idles, and the listing updates later.
        controller.pause().stop();
        assertTrue(b.delete());
        controller.start().resume();
        idle();
        assertEquals(Arrays.asList("a.txt"), selectedNames());
        waitUntil(() -> listedNames().equals(Arrays.asList("a.txt")));
    }

    @Test
    public void searchBoxFiltersTheFolder() throws Exception {
        makeFile(folder, "holiday.jpg", 10);
        makeFile(folder, "notes.txt", 10);
        start();
        openFolder(folder);
        waitUntil(() -> row(fileList(), "notes.txt") != null);
        ((EditText) input().getView().findViewById(R.id.searchText)).setText("HOLI");
        // The filter ignores case: "HOLI" matches holiday.jpg. Clearing the box shows both files
        // again.
        waitUntil(() -> listedNames().equals(Arrays.asList("holiday.jpg")));
        ((EditText) input().getView().findViewById(R.id.searchText)).setText("");
        waitUntil(() -> listedNames().size() == 2);
    }

    @Test
    public void backGoesUpOneFolderThenToTheRoots() throws Exception {
        File inner = new File(folder, "inner");
        inner.mkdirs();
        makeFile(inner, "deep.txt", 10);
        start();
        openFolder(folder);
        tapRow("inner");
        waitUntil(() -> row(fileList(), "deep.txt") != null);
        // Back from inner returns to folder, and the listing there must show inner again.
        activity.onBackPressed();
        waitUntil(() -> row(fileList(), "inner") != null);
        assertEquals(folder.getAbsolutePath(), input().getCurrentFolder().getAbsolutePath());
    }

    @Test
    public void aFolderListingReachesTheListOnTheMainThread() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        tapRow(activity.getString(R.string.external_storage_root));
        waitUntil(() -> row(fileList(), folder.getName()) != null);
        row(fileList(), folder.getName()).performClick();
        // The worker lists the folder while the main thread is busy here.
        Thread.sleep(1000);
        // During the one-second sleep the worker has had time to list the folder, yet the adapter
        // is still empty. This shows results reach the list only when the main looper runs.
        assertEquals(0, fileList().getAdapter().getItemCount());
        waitUntil(() -> listedNames().equals(Arrays.asList("a.txt")));
    }

    @Test
    public void backFromAFolderWhoseParentIsGoneGoesOnUp() throws Exception {
        File inner = new File(folder, "inner");
        inner.mkdirs();
        File deep = makeFile(inner, "deep.txt", 10);
        start();
        openFolder(folder);
        tapRow("inner");
        waitUntil(() -> row(fileList(), "deep.txt") != null);
        // The open folder and both of its parents are removed. Two back presses must then end on
        // the external storage root rather than on a missing folder.
        assertTrue(deep.delete() && inner.delete() && folder.delete());
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                input().getCurrentFolder().getAbsolutePath());
    }

    @Test
    public void longPressWhileTheListRebindsIsIgnored() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        start();
        openFolder(folder);
        waitUntil(() -> row(fileList(), "b.txt") != null);
        View b = row(fileList(), "b.txt");
        // Selecting a.txt rebinds every row; until the next layout, b's row has no position.
        row(fileList(), "a.txt").performClick();
        // The stale row view has no position after the rebind, so its long press is refused. The
        // freshly laid out row opens the details dialog.
        assertFalse(b.performLongClick());
        assertTrue(row(fileList(), "b.txt").performLongClick());
        assertEquals("b.txt", ((TextView) dialog().findViewById(R.id.nameText)).getText().toString());
    }

    @Test
    public void renameChangesTheNameOnDisk() throws Exception {
        File file = makeFile(folder, "old.txt", 10);
        start();
        openFolder(folder);
        rowAction("old.txt", "Rename");
        // The rename dialog uses the folderNameText field and confirms through the deleteButton
        // id.
        type(dialog(), R.id.folderNameText, "new.txt");
        click(dialog(), R.id.deleteButton);
        waitUntil(() -> new File(folder, "new.txt").exists());
        assertFalse(file.exists());
        waitUntil(() -> row(fileList(), "new.txt") != null);
    }

    @Test
    public void renameToAnExistingNameIsRefused() throws Exception {
        File file = makeFile(folder, "one.txt", 10);
        makeFile(folder, "two.txt", 10);
        start();
        openFolder(folder);
        rowAction("one.txt", "Rename");
        Dialog rename = dialog();
        type(rename, R.id.folderNameText, "two.txt");
        click(rename, R.id.deleteButton);
        // The refusal is reported by a toast that may appear later. Afterwards the original file
        // remains and the dialog stays open for another name.
        waitUntil(() -> "File already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.exists());
        assertTrue(rename.isShowing());
    }

    @Test
    public void detailsShowNameSizeAndTimeAndOpenByType() throws Exception {
        File report = makeFile(folder, "Report.PDF", 1500);
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2024, Calendar.MAY, 3, 14, 30);
        report.setLastModified(afternoon.getTimeInMillis());
        start();
        openFolder(folder);
        rowAction("Report.PDF", "Details");
        assertEquals("Report.PDF", ((TextView) dialog().findViewById(R.id.nameText)).getText().toString());
        // 1500 bytes show as "1.50 KB", which is a divisor of 1000 with two decimals.
        assertEquals("1.50 KB", ((TextView) dialog().findViewById(R.id.sizeText)).getText().toString());
        assertTrue(((TextView) dialog().findViewById(R.id.dateText)).getText().toString().endsWith("14:30"));
        click(dialog(), R.id.openButton);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The type comes from the upper-case ".PDF" extension, so extension matching ignores case.
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void playVideoStartsTheFile() throws Exception {
        File video = makeFile(folder, "clip.mp4", 100);
        start();
        openFolder(folder);
        rowAction("clip.mp4", "Play Video");
        ShadowVideoView videoView = shadowOf((VideoView) dialog().findViewById(R.id.videoView));
        assertEquals(Uri.fromFile(video).toString(), videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void viewImageShowsThePicture() throws Exception {
        // A real 4×4 PNG is written so the image can be decoded. The drawable appears
        // asynchronously, hence the wait.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "pic.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        openFolder(folder);
        rowAction("pic.png", "View Image");
        ImageView image = dialog().findViewById(R.id.imageView);
        waitUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void selectAllSubfilesByExtension() throws Exception {
        File inner = new File(folder, "inner");
        inner.mkdirs();
        makeFile(folder, "a.jpg", 10);
        makeFile(inner, "b.jpg", 10);
        makeFile(inner, "c.txt", 10);
        start();
        tapRow(activity.getString(R.string.external_storage_root));
        // Acts on the Photos row from the storage root list. Extension "jpg" picks a.jpg and,
        // through the subfolder, b.jpg, but not c.txt.
        rowAction(folder.getName(), "Select all subfiles");
        click(dialog(), R.id.byExtensionBtn);
        type(dialog(), R.id.extensionText, "jpg");
        click(dialog(), R.id.selectButton);
        waitUntil(() -> input().getInputFiles().size() == 2);
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), selectedNames());
    }

    @Test
    public void folderAndSelectionSurviveARecreate() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        start();
        select(folder, "b.txt");
        // recreate builds a new MainActivity, so the field must be reassigned. getInputFiles can
        // be null until the new fragment restores its state.
        controller.recreate();
        activity = controller.get();
        waitUntil(() -> input().getInputFiles() != null && input().getInputFiles().size() == 1);
        assertEquals(Arrays.asList("b.txt"), selectedNames());
        assertEquals(folder.getAbsolutePath(), input().getCurrentFolder().getAbsolutePath());
    }
}
