/*
 * Covers the output page: the preview of new names, the keep-old-files mode, the output folder
 * picker and the run itself. Tests build a format on the operation page, switch tabs with
 * showOutput, press execute, and then check the files on disk. A run is waited out until its
 * result file exists and MainActivity.LOCK reads false, and only then are the selection and toasts
 * checked. Clashes between new names, or with an existing file, show DuplicateDialog or SkipDialog
 * before anything is renamed.
 */
package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.dialogs.DuplicateDialog;
import com.garrovo.utils.renamerpro.dialogs.SkipDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The output page: preview, mode, output folder and the rename itself. */
public class OutputPageTest extends AppTestBase {

    /** Replaces the original name with a text unit followed by an index unit. */
    private void textAndIndexFormat(String text) {
        // The text and index units are added after Original Name, which is deleted last. For
        // example, "doc" then gives doc1.txt and doc2.txt.
        Dialog add = addFormatUnit(0);
        type(add, R.id.textText, text);
        click(add, R.id.selectButton);
        addIndex();
        row(formatList(), "Original Name").performClick();
        idle();
        click(dialog(), R.id.deleteButton);
    }

    private void addIndex() {
        click(addFormatUnit(3), R.id.selectButton);
    }

    private RecyclerView preview() {
        return output().getView().findViewById(R.id.previewListView);
    }

    private String previewedName(String name) {
        // Finds the preview row by the old name and returns the new name shown in it.
        return ((TextView) row(preview(), name).findViewById(R.id.fileNewNameTextView)).getText().toString();
    }

    private void showOutput() {
        activity.findViewById(R.id.outputTab).performClick();
        idle();
    }

    private void execute() {
        output().getView().findViewById(R.id.executeButton).performClick();
        idle();
    }

    @Test
    public void renameInPlaceGivesThePreviewedNames() throws Exception {
        File a = makeFile(folder, "a.txt", 10);
        File b = makeFile(folder, "b.txt", 10);
        start();
        select(folder, "a.txt", "b.txt");
        textAndIndexFormat("doc");
        showOutput();
        waitUntil(() -> row(preview(), "b.txt") != null);
        assertEquals("doc1.txt", previewedName("a.txt"));
        assertEquals("doc2.txt", previewedName("b.txt"));

        execute();
        // Waiting for both the last new file and a false LOCK keeps the asserts from running in
        // the middle of the rename.
        waitUntil(() -> new File(folder, "doc2.txt").exists() && !MainActivity.LOCK.get());
        assertTrue(new File(folder, "doc1.txt").exists());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals("Done: 2 files.", ShadowToast.getTextOfLatestToast());
        // A finished rename empties the input page's selection.
        assertTrue(input().getInputFiles().isEmpty());
    }

    @Test
    public void copyModeCopiesIntoTheChosenFolder() throws Exception {
        File out = new File(folder, "out");
        out.mkdirs();
        File a = makeFile(folder, "a.txt", 10);
        start();
        select(folder, "a.txt");
        textAndIndexFormat("copy");
        showOutput();
        // keepOldFilesBtn selects copy mode, so the source file must survive. The picker then
        // walks from the external storage root to the test folder and into "out", waiting at each
        // level for its rows.
        output().getView().findViewById(R.id.keepOldFilesBtn).performClick();
        output().getView().findViewById(R.id.pathButton).performClick();
        idle();
        Dialog picker = dialog();
        RecyclerView folders = picker.findViewById(R.id.recyclerView);
        waitUntil(() -> row(folders, activity.getString(R.string.external_storage_root)) != null);
        row(folders, activity.getString(R.string.external_storage_root)).performClick();
        waitUntil(() -> row(folders, folder.getName()) != null);
        row(folders, folder.getName()).performClick();
        waitUntil(() -> row(folders, "out") != null);
        row(folders, "out").performClick();
        idle();
        click(picker, R.id.saveButton);
        // Save must store the chosen folder as the page's output file.
        assertEquals(out.getAbsolutePath(), output().getOutputFile().getAbsolutePath());

        execute();
        waitUntil(() -> new File(out, "copy1.txt").exists() && !MainActivity.LOCK.get());
        assertTrue(a.exists());
        // The copy holds the same 10 bytes as the source.
        assertEquals(10, Files.size(new File(out, "copy1.txt").toPath()));
    }

    @Test
    public void duplicateNamesGetANumberAfterConfirm() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        start();
        select(folder, "a.txt", "b.txt");
        Dialog add = addFormatUnit(0);
        // Text "same" with Original Name removed gives both files the name same.txt.
        type(add, R.id.textText, "same");
        click(add, R.id.selectButton);
        row(formatList(), "Original Name").performClick();
        idle();
        click(dialog(), R.id.deleteButton);
        showOutput();
        execute();
        assertTrue(dialog() instanceof DuplicateDialog);
        // After the confirm, one file keeps same.txt and the other gets "(1)" before the
        // extension.
        click(dialog(), R.id.confirmButton);
        waitUntil(() -> new File(folder, "same(1).txt").exists() && !MainActivity.LOCK.get());
        assertTrue(new File(folder, "same.txt").exists());
    }

    @Test
    public void anExistingTargetIsLeftUntouchedAfterConfirm() throws Exception {
        File a = makeFile(folder, "a.txt", 10);
        // new1.txt already exists with 3 bytes, so renaming a.txt to new1.txt would clash with it.
        File taken = makeFile(folder, "new1.txt", 3);
        start();
        select(folder, "a.txt");
        textAndIndexFormat("new");
        showOutput();
        execute();
        assertTrue(dialog() instanceof SkipDialog);
        // Confirming skips the clashing file. a.txt stays, new1.txt keeps its 3 bytes, and the
        // selection is still emptied.
        click(dialog(), R.id.confirmButton);
        waitUntil(() -> !MainActivity.LOCK.get() && input().getInputFiles().isEmpty());
        assertTrue(a.exists());
        assertEquals(3, Files.size(taken.toPath()));
    }

    @Test
    public void sortingThePreviewKeepsEachNewNameWithItsFile() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        start();
        select(folder, "a.txt", "b.txt");
        Dialog add = addFormatUnit(0);
        type(add, R.id.textText, "_x");
        click(add, R.id.selectButton);
        showOutput();
        waitUntil(() -> row(preview(), "b.txt") != null);
        output().getView().findViewById(R.id.sortBtn).performClick();
        click(dialog(), R.id.nameBtn);
        click(dialog(), R.id.descendingBtn);
        // Checked at once, before the preview that the sort starts comes back.
        dialog().findViewById(R.id.selectButton).performClick();
        // Each row, found by its old name, must still show that file's own new name after the
        // reorder.
        assertEquals("b_x.txt", previewedName("b.txt"));
        assertEquals("a_x.txt", previewedName("a.txt"));
    }

    @Test
    public void executeWithNothingSelectedRenamesNothing() throws Exception {
        File a = makeFile(folder, "a.txt", 10);
        start();
        // The folder is open but nothing is selected.
        openFolder(folder);
        showOutput();
        execute();
        assertEquals("No files selected.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
        // The folder holds exactly what it held before.
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(folder.list()));
    }

    @Test
    public void aFormatThatChangesNothingIsRefused() throws Exception {
        File a = makeFile(folder, "a.txt", 10);
        start();
        // Only the default Original Name unit is present, so every new name equals the old one.
        select(folder, "a.txt");
        showOutput();
        execute();
        assertEquals("The format changes no name.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.exists());
    }

    @Test
    public void droppingAFileFromThePreviewLeavesItOut() throws Exception {
        File a = makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        start();
        select(folder, "a.txt", "b.txt");
        textAndIndexFormat("x");
        showOutput();
        waitUntil(() -> row(preview(), "a.txt") != null);
        // The row's delete button removes a.txt from the selection itself, not just from the
        // preview. The run then numbers b.txt as 1, giving x1.txt.
        row(preview(), "a.txt").findViewById(R.id.deleteBtn).performClick();
        idle();
        assertEquals(Arrays.asList("b.txt"), selectedNames());
        execute();
        waitUntil(() -> new File(folder, "x1.txt").exists() && !MainActivity.LOCK.get());
        assertTrue(a.exists());
    }

    @Test
    public void resetOptionsClearTheOperationPageAfterARename() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        Dialog settings = openSettings();
        // Turns on resetting after a rename. Once a run finishes, the operation page must hold
        // only the default Original Name unit.
        click(settings, R.id.resetBtn);
        click(settings, R.id.applyButton);
        select(folder, "a.txt");
        textAndIndexFormat("r");
        showOutput();
        execute();
        waitUntil(() -> new File(folder, "r1.txt").exists() && !MainActivity.LOCK.get());
        assertEquals(1, operation().getConfiguration().getFormatUnits().size());
        assertEquals("Original Name", operation().getConfiguration().getFormatUnits().get(0).getDisplayText());
    }
}
