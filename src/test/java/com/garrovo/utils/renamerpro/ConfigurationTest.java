/*
 * Drives MainActivity's configuration spinner. A pick helper selects spinner entries by name, and
 * the tests use the New, Save and Delete entries and their dialogs, then check the stored names
 * and the sample output on the operation page. Saving, deleting and loading a configuration
 * complete later, so the tests wait on the stored list or the sample instead of asserting at once.
 * The first test destroys and restarts the activity to show that a saved configuration outlives it
 * but is not applied until it is picked.
 */
package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.garrovo.utils.renamerpro.configuration.Configuration;
import com.garrovo.utils.renamerpro.configuration.ConfigurationSpinnerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Saved configurations: save, load after a restart, delete. */
public class ConfigurationTest extends AppTestBase {

    private Spinner spinner() {
        return activity.findViewById(R.id.configurationSpinner);
    }

    /**
     * Lists only the adapter's stored configurations, not the fixed action entries. After one save
     * it is ["Shout"].
     */
    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (Configuration configuration : ((ConfigurationSpinnerAdapter) spinner().getAdapter()).getConfigurations()) {
            names.add(configuration.getName());
        }
        return names;
    }

    /** Picks the spinner entry with this name: New, Save, Delete or a stored one. */
    private void pick(String name) {
        // Matches by item name across every adapter entry, action entries included. The idle after
        // setSelection lets the spinner's selection listener run before the caller continues.
        ConfigurationSpinnerAdapter adapter = (ConfigurationSpinnerAdapter) spinner().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(adapter.getItem(i).getName())) {
                spinner().setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    @Test
    public void savedConfigurationIsListedAfterARestartAndLoads() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        select(folder, "a.txt");
        // Spinner entry 0 adds a text unit, and "_x" is appended before the extension. With the
        // case switch on and upper case chosen, a.txt becomes A_X.txt.
        Dialog text = addFormatUnit(0);
        type(text, R.id.textText, "_x");
        click(text, R.id.selectButton);
        check(R.id.capSwitch);
        check(R.id.upperButton);
        assertEquals("A_X.txt", sample());

        pick("Save");
        Dialog save = dialog();
        type(save, R.id.folderNameText, "Shout");
        // The save dialog reuses the deleteButton id for its confirm button, so clicking it saves.
        click(save, R.id.deleteButton);
        waitUntil(() -> stored().contains("Shout"));

        // After the restart the operation page starts bare (sample a.txt) even though "Shout" is
        // still stored. The configuration is applied only when it is picked.
        controller.pause().stop().destroy();
        start();
        select(folder, "a.txt");
        assertEquals("a.txt", sample());
        assertEquals(List.of("Shout"), stored());
        pick("Shout");
        // Loading is asynchronous, so the test waits for the sample rather than asserting.
        waitUntil(() -> "A_X.txt".equals(sample()));

        pick("Delete");
        click(dialog(), R.id.deleteButton);
        waitUntil(() -> stored().isEmpty());
    }

    @Test
    public void formatSavedAfterACancelledSaveLoadsBack() throws Exception {
        makeFile(folder, "x.jpg", 10);
        start();
        select(folder, "x.jpg");
        Dialog text = addFormatUnit(0);
        type(text, R.id.textText, "_keep");
        click(text, R.id.selectButton);
        assertEquals("x_keep.jpg", sample());

        pick("Save");
        // A cancelled save must leave the format untouched, so the second save still captures
        // "_keep".
        click(dialog(), R.id.cancelButton);
        pick("Save");
        Dialog save = dialog();
        type(save, R.id.folderNameText, "Keep");
        click(save, R.id.deleteButton);
        waitUntil(() -> stored().contains("Keep"));
        pick("New");
        // New clears the page, so the sample falls back to the plain file name.
        assertEquals("x.jpg", sample());
        pick("Keep");
        waitUntil(() -> "x_keep.jpg".equals(sample()));
    }

    @Test
    public void newButtonClearsThePageWhileNewIsSelected() throws Exception {
        makeFile(folder, "abcdef.txt", 10);
        start();
        select(folder, "abcdef.txt");
        Dialog text = addFormatUnit(0);
        type(text, R.id.textText, "_a");
        click(text, R.id.selectButton);
        check(R.id.deletePositionSwitch);
        View page = operation().getView();
        page.findViewById(R.id.fixedPositionBtn).performClick();
        ((EditText) page.findViewById(R.id.fixedPositionEditText)).setText("4");
        // Fixed position 4 counts from zero and removes the "e" of "abcdef", giving "abcdf", and
        // then "_a" is appended.
        assertEquals("abcdf_a.txt", sample());

        ConfigurationSpinnerAdapter adapter = (ConfigurationSpinnerAdapter) spinner().getAdapter();
        // Taps the action button in the drop-down row for entry 0, which is New, directly. The
        // page is cleared even though New is already the selected entry.
        adapter.getDropDownView(0, null, spinner()).findViewById(R.id.actionBtn).performClick();
        assertEquals("abcdef.txt", sample());
        // Remove at position comes back in one usable mode, as after a tap on "Up to position".
        check(R.id.deletePositionSwitch);
        assertTrue(((CompoundButton) page.findViewById(R.id.firstPositionBtn)).isChecked());
        assertFalse(((CompoundButton) page.findViewById(R.id.fixedPositionBtn)).isChecked());
        assertEquals("", ((EditText) page.findViewById(R.id.fixedPositionEditText)).getText().toString());
        assertTrue(page.findViewById(R.id.firstPositionEditText).isEnabled());
    }

    @Test
    public void aRowRecycledFromDeleteKeepsNoAction() throws Exception {
        start();
        pick("Save");
        Dialog save = dialog();
        type(save, R.id.folderNameText, "Kept");
        click(save, R.id.deleteButton);
        waitUntil(() -> stored().contains("Kept"));
        ConfigurationSpinnerAdapter adapter = (ConfigurationSpinnerAdapter) spinner().getAdapter();
        // Builds the row for entry 2, then passes it as the recycled view for the last entry, the
        // stored "Kept". The reused row must drop the action it was given.
        View row = adapter.getDropDownView(2, null, spinner());
        adapter.getDropDownView(adapter.getCount() - 1, row, spinner());
        // performClick returns false only when no click listener is set, so this shows the action
        // listener was removed. The unchanged stored list confirms that nothing ran.
        assertFalse(row.findViewById(R.id.actionBtn).performClick());
        assertEquals(List.of("Kept"), stored());
    }

    @Test
    public void emptyNameIsRefusedAndNothingIsKept() throws Exception {
        start();
        pick("Save");
        Dialog save = dialog();
        // Confirms with the name field left empty. The toast text is checked and the dialog must
        // still be showing.
        click(save, R.id.deleteButton);
        assertTrue(save.isShowing());
        assertEquals("Configuration name can't be empty", ShadowToast.getTextOfLatestToast());
        click(save, R.id.cancelButton);
        pick("New");
        assertTrue(stored().isEmpty());
    }

    @Test
    public void deleteWithoutASavedOneSelectedSaysSo() throws Exception {
        start();
        pick("Delete");
        // Delete with only the built-in entries selected shows a toast instead of opening a
        // dialog.
        assertEquals("Choose a saved configuration first.", ShadowToast.getTextOfLatestToast());
    }
}
