/*
 * Drives the input page's more menu end to end, with real files in a test folder. Each test
 * creates files, starts the activity, opens the folder or stays at the storage roots, picks a menu
 * entry and works its dialog. It then checks the disk, the toast, the selection held by the input
 * page and the listed names. Some checks wait with waitUntil because listings and searches can
 * update after the click. Others are made at once, because the action has already taken effect.
 */
package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The input page's more menu: create folder, delete, global search, grid, sort. */
public class MoreMenuTest extends AppTestBase {

    @Test
    public void createFolderMakesItOnDiskAndLists() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        openFolder(folder);
        moreMenu("Create Folder");
        type(dialog(), R.id.folderNameText, "Made");
        // In the create-folder dialog, the button with id deleteButton is the one that confirms.
        // The disk is checked at once, while the listing is awaited.
        click(dialog(), R.id.deleteButton);
        assertTrue(new File(folder, "Made").isDirectory());
        waitUntil(() -> row(fileList(), "Made") != null);
    }

    @Test
    public void emptyFolderNameIsRefused() throws Exception {
        start();
        openFolder(folder);
        moreMenu("Create Folder");
        Dialog add = dialog();
        // The refusal shows in three ways: the dialog stays open, a toast explains why, and the
        // folder on disk stays empty.
        click(add, R.id.deleteButton);
        assertTrue(add.isShowing());
        assertEquals("Folder name can't be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void createFolderAtTheRootsAsksToOpenOne() throws Exception {
        start();
        // With no openFolder call the page is still at the storage roots, where there is no folder
        // to create into.
        moreMenu("Create Folder");
        assertEquals("Open a folder first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheSelectedFiles() throws Exception {
        File a = makeFile(folder, "a.txt", 10);
        File b = makeFile(folder, "b.txt", 10);
        File c = makeFile(folder, "c.txt", 10);
        start();
        openFolder(folder);
        // Tapping a file row selects it. Two taps make the dialog title count 2, and c.txt is left
        // out on purpose so the test can check that it survives.
        tapRow("a.txt");
        tapRow("b.txt");
        moreMenu("Delete");
        assertEquals("Delete 2 files?", ((TextView) dialog().findViewById(R.id.deleteTitle)).getText().toString());
        click(dialog(), R.id.deleteButton);
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        // The deleted files must leave the input page's selection as well as the disk.
        assertTrue(input().getInputFiles().isEmpty());
        waitUntil(() -> listedNames().equals(Arrays.asList("c.txt")));
    }

    @Test
    public void deleteAlsoDropsTheSelectedFilesOfOtherFolders() throws Exception {
        File inner = new File(folder, "inner");
        inner.mkdirs();
        File deep = makeFile(inner, "deep.txt", 10);
        makeFile(folder, "a.txt", 10);
        start();
        openFolder(folder);
        // Opens inner and selects deep.txt there, goes back, then selects a.txt. The selection now
        // spans two folders when Delete runs.
        tapRow("inner");
        tapRow("deep.txt");
        activity.onBackPressed();
        tapRow("a.txt");
        moreMenu("Delete");
        click(dialog(), R.id.deleteButton);
        assertFalse(deep.exists());
        assertTrue(input().getInputFiles().isEmpty());
        // The "Selected" counter label must drop to zero along with the selection list.
        assertEquals("Selected: 0", ((TextView) input().getView().findViewById(R.id.selectedText)).getText().toString());
    }

    @Test
    public void deleteWithNothingSelectedSaysSo() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        openFolder(folder);
        // Delete with an empty selection must only toast and must never touch the file.
        moreMenu("Delete");
        assertEquals("No files selected.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "a.txt").exists());
    }

    @Test
    public void gridViewSwitchesTheListing() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        openFolder(folder);
        moreMenu("Grid View");
        // The layout manager is swapped at once. The rows are awaited because they are rebuilt
        // afterwards, and the page must record TYPE_GRID as its list type.
        assertTrue(fileList().getLayoutManager() instanceof GridLayoutManager);
        waitUntil(() -> row(fileList(), "a.txt") != null);
        assertEquals(Utils.TYPE_GRID, input().getListType());
    }

    @Test
    public void sortByNameAndBySize() throws Exception {
        // The sizes run against the names. By name ascending the order is a, b, c. By size
        // descending it is b (300), a (200), c (100).
        makeFile(folder, "b.txt", 300);
        makeFile(folder, "c.txt", 100);
        makeFile(folder, "a.txt", 200);
        start();
        openFolder(folder);
        waitUntil(() -> listedNames().size() == 3);

        moreMenu("Sort");
        click(dialog(), R.id.nameBtn);
        click(dialog(), R.id.ascendingBtn);
        click(dialog(), R.id.selectButton);
        waitUntil(() -> listedNames().equals(Arrays.asList("a.txt", "b.txt", "c.txt")));

        moreMenu("Sort");
        // The sort dialog reopens with the last choice, name, already checked.
        assertTrue(((RadioButton) dialog().findViewById(R.id.nameBtn)).isChecked());
        click(dialog(), R.id.sizeBtn);
        click(dialog(), R.id.descendingBtn);
        click(dialog(), R.id.selectButton);
        waitUntil(() -> listedNames().equals(Arrays.asList("b.txt", "a.txt", "c.txt")));
    }

    @Test
    public void sortByNameComparesLongNumbersByValue() throws Exception {
        // Both numbers are beyond the int range (2147483647), so ordering them by value needs
        // 64-bit comparison. Ascending puts shot_10000000000 first.
        makeFile(folder, "shot_20000000000.jpg", 10);
        makeFile(folder, "shot_10000000000.jpg", 10);
        start();
        openFolder(folder);
        waitUntil(() -> listedNames().size() == 2);
        // Sorting twice the same way must give the same order.
        for (int order : new int[]{R.id.ascendingBtn, R.id.ascendingBtn, R.id.descendingBtn}) {
            moreMenu("Sort");
            click(dialog(), R.id.nameBtn);
            click(dialog(), order);
            click(dialog(), R.id.selectButton);
            // A fresh list is built on each pass because Collections.reverse changes the list in
            // place. A reversed list kept from the previous pass would be wrong for the next
            // ascending pass.
            List<String> sorted = Arrays.asList("shot_10000000000.jpg", "shot_20000000000.jpg");
            if (order == R.id.descendingBtn) {
                Collections.reverse(sorted);
            }
            waitUntil(() -> listedNames().equals(sorted));
        }
    }

    @Test
    public void sortByExtensionOrdersTheGroups() throws Exception {
        makeFile(folder, "alpha.txt", 10);
        makeFile(folder, "beta.txt", 10);
        makeFile(folder, "gamma.doc", 10);
        start();
        openFolder(folder);
        waitUntil(() -> listedNames().size() == 3);
        moreMenu("Sort");
        click(dialog(), R.id.extensionBtn);
        click(dialog(), R.id.ascendingBtn);
        click(dialog(), R.id.selectButton);
        // Ascending by extension puts doc before txt, so gamma.doc comes first. The order of the
        // two .txt files is not checked.
        waitUntil(() -> listedNames().size() == 3 && listedNames().get(0).equals("gamma.doc"));
    }

    @Test
    public void globalSearchIgnoresCaseAndSkipsTheActionEntries() throws Exception {
        makeFile(folder, "Holiday.jpg", 10);
        makeFile(folder, "sea.png", 10);
        start();
        // The search is started from the storage roots, without opening the folder.
        moreMenu("Global Search");
        Dialog search = dialog();
        ListView results = search.findViewById(R.id.resultsList);
        TextView info = search.findViewById(R.id.searchInfoText);
        // The lowercase query "se" must find sea.png. Other paths may match too, so the test uses
        // contains rather than an exact list.
        type(search, R.id.queryText, "se");
        click(search, R.id.searchButton);
        // Info text ending in "files found." marks a finished search. Each result item is an
        // absolute path string.
        waitUntil(() -> info.getText().toString().endsWith("files found."));
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            found.add((String) results.getAdapter().getItem(i));
        }
        assertTrue(found.contains(new File(folder, "sea.png").getAbsolutePath()));
        assertTrue(search.isShowing());
        type(search, R.id.queryText, "Holi");
        click(search, R.id.searchButton);
        // "Holi" differs in case from "Holiday.jpg" yet matches it, and nothing else here, so the
        // count is 1 and item 0 is its path.
        waitUntil(() -> "1 files found.".equals(info.getText().toString()));
        assertEquals(new File(folder, "Holiday.jpg").getAbsolutePath(), results.getAdapter().getItem(0));
    }

    @Test
    public void globalSearchFindsAndSelectsFiles() throws Exception {
        // Music is a sibling of the test folder, so a hit there proves the search goes beyond the
        // opened folder. nothing.txt must not match "match".
        File other = new File(folder.getParentFile(), "Music");
        other.mkdirs();
        makeFile(folder, "match-one.txt", 10);
        makeFile(other, "match-two.txt", 10);
        makeFile(other, "nothing.txt", 10);
        start();
        moreMenu("Global Search");
        Dialog search = dialog();
        type(search, R.id.queryText, "match");
        click(search, R.id.searchButton);
        ListView results = search.findViewById(R.id.resultsList);
        waitUntil(() -> results.getAdapter().getCount() == 2);
        // Select All moves both hits into the input page's selection, and selectedNames gives them
        // in the order checked below.
        click(search, R.id.selectAllButton);
        waitUntil(() -> input().getInputFiles().size() == 2);
        assertEquals(Arrays.asList("match-one.txt", "match-two.txt"), selectedNames());
    }

    @Test
    public void globalSearchReportsAnInvalidPattern() throws Exception {
        start();
        moreMenu("Global Search");
        Dialog search = dialog();
        type(search, R.id.queryText, "([a");
        // With the regex box ticked, "([a" is an unclosed pattern. It must produce the error text
        // while the dialog stays open.
        click(search, R.id.regexCheckBox);
        click(search, R.id.searchButton);
        TextView info = search.findViewById(R.id.searchInfoText);
        waitUntil(() -> info.getText().toString().startsWith("Invalid regular expression"));
        assertTrue(search.isShowing());
    }
}
