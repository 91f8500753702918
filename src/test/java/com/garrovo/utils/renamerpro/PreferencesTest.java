package com.garrovo.utils.renamerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.preferences.SettingsUtils;
import com.garrovo.utils.renamerpro.tutorial.TutorialDialog;

import org.junit.Test;

/** The settings dialog and the tutorial it opens. */
public class PreferencesTest extends AppTestBase {

    private Dialog openSettings() {
        activity.findViewById(R.id.settingsButton).performClick();
        Dialog settings = dialog();
        // the rename options are read on a worker thread
        waitUntil(() -> settings.findViewById(R.id.caseOptionBtn).getAlpha() == 1.0f);
        return settings;
    }

    @Test
    public void largerFontAndHiddenFilesChangeTheListing() throws Exception {
        makeFile(folder, "seen.txt", 10);
        makeFile(folder, ".hidden", 10);
        start();
        openFolder(folder);
        waitUntil(() -> row(fileList(), "seen.txt") != null);
        assertEquals(1, listedNames().size());

        Dialog settings = openSettings();
        click(settings, R.id.largeFontBtn);
        click(settings, R.id.showBtn);
        click(settings, R.id.applyButton);
        waitUntil(() -> row(fileList(), ".hidden") != null);
        TextView name = row(fileList(), "seen.txt").findViewById(R.id.fileNameTextView);
        assertEquals(SettingsUtils.getFontDimension(SettingsUtils.LARGE), name.getTextSize(), 0.5f);
        assertTrue(SettingsUtils.getShowHiddenFiles(activity));
    }

    @Test
    public void anOptionSwitchedOffHidesItsRow() throws Exception {
        start();
        Dialog settings = openSettings();
        click(settings, R.id.caseOptionBtn);
        click(settings, R.id.applyButton);
        assertEquals(View.GONE, operation().getView().findViewById(R.id.capitalizationRootLayout).getVisibility());
        assertEquals(View.VISIBLE, operation().getView().findViewById(R.id.trimRootLayout).getVisibility());

        controller.pause().stop().destroy();
        start();
        waitUntil(() -> operation().getView().findViewById(R.id.capitalizationRootLayout).getVisibility() == View.GONE);
    }

    @Test
    public void tutorialButtonOpensTheTutorial() throws Exception {
        start();
        click(openSettings(), R.id.tutorialBtn);
        assertTrue(dialog() instanceof TutorialDialog);
        assertTrue(dialog().isShowing());
        click(dialog(), R.id.closeButton);
    }
}
