/*
 * Exercises the operation page, where format units and option rows build new names. The live
 * sample shows the new name of the first selected file. Each test selects files, adds or edits
 * units through addFormatUnit and their dialogs, or toggles option switches, then reads sample().
 * As used here, addFormatUnit(0) opens a text unit, addFormatUnit(3) an index unit and
 * addFormatUnit(4) a date unit. The default format holds one "Original Name" unit, so the sample
 * starts as the file's own name.
 */
package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The operation page: format units and options, with the live sample. */
public class OperationPageTest extends AppTestBase {

    @Test
    public void formatUnitsAndOptionsChangeTheSample() throws Exception {
        makeFile(folder, "a.txt", 10);
        makeFile(folder, "b.txt", 10);
        start();
        select(folder, "a.txt", "b.txt");
        // Only the default "Original Name" unit is present, so the sample equals the first
        // selected name.
        assertEquals("a.txt", sample());

        Dialog text = addFormatUnit(0);
        // A new unit goes after Original Name, so the text is appended before the extension.
        type(text, R.id.textText, "_x");
        click(text, R.id.selectButton);
        assertEquals("a_x.txt", sample());

        Dialog index = addFormatUnit(3);
        // One start increase and one padding increase give index 2 padded to two digits, so "02"
        // is appended. The row label then reads "2, 1, 2".
        click(index, R.id.startIncreaseButton);
        click(index, R.id.paddingIncreaseButton);
        click(index, R.id.selectButton);
        assertEquals("a_x02.txt", sample());

        // Upper case applies to the base name only, until extensionCaseCheckBox extends it to
        // ".TXT".
        check(R.id.capSwitch);
        check(R.id.upperButton);
        assertEquals("A_X02.txt", sample());
        check(R.id.extensionCaseCheckBox);
        assertEquals("A_X02.TXT", sample());

        // The three units are found by their row labels and deleted. The empty format then gives
        // "Invalid Format", shows the warning icon and fails isValidConfiguration.
        for (String unit : new String[]{"Original Name", "_x", "2, 1, 2"}) {
            row(formatList(), unit).performClick();
            idle();
            click(dialog(), R.id.deleteButton);
        }
        assertEquals("Invalid Format", sample());
        assertEquals(View.VISIBLE, operation().getView().findViewById(R.id.warningIcon).getVisibility());
        assertFalse(operation().isValidConfiguration());
    }

    @Test
    public void editingAUnitAndMovingIt() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        select(folder, "a.txt");
        Dialog text = addFormatUnit(0);
        type(text, R.id.textText, "pre-");
        click(text, R.id.selectButton);
        assertEquals("apre-.txt", sample());

        // The left arrow moves the unit one place earlier, ahead of Original Name, so "pre-" now
        // comes first.
        row(formatList(), "pre-").findViewById(R.id.leftArrow).performClick();
        assertEquals("pre-a.txt", sample());

        row(formatList(), "pre-").performClick();
        idle();
        // Editing replaces the text but keeps the unit's new position.
        type(dialog(), R.id.textText, "new-");
        click(dialog(), R.id.selectButton);
        assertEquals("new-a.txt", sample());
    }

    @Test
    public void aClearedCounterStepsFromOne() throws Exception {
        makeFile(folder, "a.txt", 10);
        start();
        select(folder, "a.txt");
        Dialog add = addFormatUnit(3);
        // With the start field cleared, the increase button counts from 1, so one click shows 2
        // rather than failing on the empty text.
        type(add, R.id.startText, "");
        click(add, R.id.startIncreaseButton);
        assertEquals("2", ((EditText) add.findViewById(R.id.startText)).getText().toString());
        click(add, R.id.selectButton);

        row(formatList(), "2, 1, 1").performClick();
        idle();
        Dialog edit = dialog();
        // Padding behaves the same way: cleared and then raised once gives 2. Start 2 with padding
        // 2 gives "02", hence a02.txt.
        type(edit, R.id.paddingText, "");
        click(edit, R.id.paddingIncreaseButton);
        click(edit, R.id.selectButton);
        assertEquals("a02.txt", sample());
    }

    @Test
    public void optionRowsBuildTheirUnits() throws Exception {
        // The spaces around the base name are what trim removes. Trim gives "My File-01", replace
        // turns the space into "_", the regex deletes "-01", and the extension becomes md.
        makeFile(folder, " My File-01 .txt", 10);
        start();
        select(folder, " My File-01 .txt");

        check(R.id.trimSwitch);
        assertEquals("My File-01.txt", sample());
        check(R.id.replaceSwitch);
        ((EditText) operation().getView().findViewById(R.id.replaceSrcText)).setText(" ");
        ((EditText) operation().getView().findViewById(R.id.replaceDstText)).setText("_");
        assertEquals("My_File-01.txt", sample());
        check(R.id.deleteRegexSwitch);
        ((EditText) operation().getView().findViewById(R.id.deleteRegexText)).setText("-\\d+");
        assertEquals("My_File.txt", sample());
        check(R.id.extensionSwitch);
        ((EditText) operation().getView().findViewById(R.id.extensionText)).setText("md");
        assertEquals("My_File.md", sample());
        assertTrue(operation().isValidConfiguration());
    }

    @Test
    public void withNothingSelectedTheSampleFileStandsIn() throws Exception {
        start();
        Dialog text = addFormatUnit(0);
        type(text, R.id.textText, "photo");
        click(text, R.id.selectButton);
        // With nothing selected, the sample is built from the name "sample.png", so the text unit
        // lands before ".png".
        assertEquals("samplephoto.png", sample());
    }

    @Test
    public void dateUnitBuildsFromTheSlotsPicked() throws Exception {
        File file = makeFile(folder, "a.txt", 10);
        // The modification date is set to 9 March 2021, so the year and month slots yield 2021 and
        // Mar.
        file.setLastModified(new GregorianCalendar(2021, Calendar.MARCH, 9).getTimeInMillis());
        start();
        select(folder, "a.txt");
        Dialog add = addFormatUnit(4);
        RecyclerView slots = add.findViewById(R.id.dateRecyclerView);
        // Slot 0 takes the four-digit year and slot 1 the short month name. With the separator "-"
        // the unit renders "2021-Mar" after the name.
        pickDateSlot(slots, 0, R.id.yearRadioBtn, R.id.yearFormatYYYY);
        pickDateSlot(slots, 1, R.id.monthRadioBtn, R.id.monthFormatMMM);
        type(add, R.id.dateSeparatorText, "-");
        click(add, R.id.selectButton);
        assertEquals("a2021-Mar.txt", sample());
    }

    private void pickDateSlot(RecyclerView slots, int slot, int unit, int variant) {
        row(slots, " __ ");
        // getChildAt counts the views laid out in the RecyclerView, so the slot must already be on
        // screen.
        slots.getChildAt(slot).performClick();
        idle();
        Dialog picker = dialog();
        click(picker, unit);
        click(picker, variant);
        click(picker, R.id.selectButton);
    }
}
