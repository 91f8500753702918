/*
 * Checks that applying the settings dialog changes the app. Large font and hidden files alter the
 * listing, a switched-off option hides its row on the operation page, and a new theme restarts the
 * activity. A dialog built without an apply callback must still close, and the tutorial must open
 * from settings. The hidden-row and theme tests destroy the controller and rebuild the activity,
 * to check that the choice holds after a restart.
 */
package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.garrovo.utils.renamerpro.preferences.PreferencesDialog;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;
import com.garrovo.utils.renamerpro.tutorial.TutorialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings dialog and the tutorial it opens. */
public class PreferencesTest extends AppTestBase {

    @Test
    public void largerFontAndHiddenFilesChangeTheListing() throws Exception {
        makeFile(folder, "seen.txt", 10);
        makeFile(folder, ".hidden", 10);
        start();
        openFolder(folder);
        waitUntil(() -> row(fileList(), "seen.txt") != null);
        // By default the dot file is not listed, so only seen.txt shows.
        assertEquals(1, listedNames().size());

        Dialog settings = openSettings();
        click(settings, R.id.largeFontBtn);
        click(settings, R.id.showBtn);
        click(settings, R.id.applyButton);
        waitUntil(() -> row(fileList(), ".hidden") != null);
        TextView name = row(fileList(), "seen.txt").findViewById(R.id.fileNameTextView);
        // The text size is a float derived from the font dimension, so a 0.5 tolerance allows for
        // rounding.
        assertEquals(SettingsUtils.getFontDimension(SettingsUtils.LARGE), name.getTextSize(), 0.5f);
        assertTrue(SettingsUtils.getShowHiddenFiles(activity));
    }

    @Test
    public void anOptionSwitchedOffHidesItsRow() throws Exception {
        start();
        Dialog settings = openSettings();
        // Switching off the case option hides the capitalization row, while the other option rows
        // stay visible.
        click(settings, R.id.caseOptionBtn);
        click(settings, R.id.applyButton);
        assertEquals(View.GONE, operation().getView().findViewById(R.id.capitalizationRootLayout).getVisibility());
        assertEquals(View.VISIBLE, operation().getView().findViewById(R.id.trimRootLayout).getVisibility());

        // The activity is destroyed and started again. The row must still be hidden, which shows
        // the choice was stored and not only applied in memory.
        controller.pause().stop().destroy();
        start();
        waitUntil(() -> operation().getView().findViewById(R.id.capitalizationRootLayout).getVisibility() == View.GONE);
    }

    @Test
    public void applyWithoutACallbackStillCloses() throws Exception {
        start();
        // Built directly, with no apply callback set. Apply must still dismiss it.
        PreferencesDialog settings = new PreferencesDialog(activity);
        settings.show();
        waitUntil(() -> settings.findViewById(R.id.caseOptionBtn).getAlpha() == 1.0f);
        click(settings, R.id.applyButton);
        assertFalse(settings.isShowing());
    }

    @Test
    public void tutorialButtonOpensTheTutorial() throws Exception {
        start();
        click(openSettings(), R.id.tutorialBtn);
        assertTrue(dialog() instanceof TutorialDialog);
        assertTrue(dialog().isShowing());
        click(dialog(), R.id.closeButton);
    }

    @Test
    public void aNewThemeRestartsTheActivityInIt() throws Exception {
        start();
        Dialog settings = openSettings();
        click(settings, R.id.darkBtn);
        click(settings, R.id.applyButton);
        // The theme change starts a new MainActivity whose intent carries the "theme" extra set to
        // true.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("theme", false));
        controller.pause().stop().destroy();
        // Relaunching from that intent must leave night mode set to MODE_NIGHT_YES, matching the
        // dark choice.
        controller = Robolectric.buildActivity(MainActivity.class, restart).setup();
        activity = controller.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
