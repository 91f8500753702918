package com.garrovo.utils.renamerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.garrovo.utils.renamerpro.browser.FilesAdapter;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.input.InputFragment;
import com.garrovo.utils.renamerpro.operation.OperationFragment;
import com.garrovo.utils.renamerpro.output.OutputFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity under Robolectric on a folder of files in the emulated storage, and drives
 * it the way a user does: taps on rows and buttons, then waits for the worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected File folder;

    @Before
    public void makeFolder() throws IOException {
        folder = new File(Environment.getExternalStorageDirectory(), "Photos");
        folder.mkdirs();
    }

    /** An activity left running would be recreated by a later test's change of night mode. */
    @After
    public void finishActivity() {
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected File makeFile(File parent, String name, int size) throws IOException {
        File file = new File(parent, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** What the user grants in the system settings: access to all files. */
    protected static void grantStorageAccess() {
        Context app = RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    protected MainActivity start() {
        grantStorageAccess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the worker threads and the main looper run until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    protected InputFragment input() {
        return (InputFragment) activity.getSupportFragmentManager().findFragmentById(R.id.inputContainer);
    }

    protected OperationFragment operation() {
        return (OperationFragment) activity.getSupportFragmentManager().findFragmentById(R.id.operationContainer);
    }

    protected OutputFragment output() {
        return (OutputFragment) activity.getSupportFragmentManager().findFragmentById(R.id.outputContainer);
    }

    protected RecyclerView fileList() {
        return input().getView().findViewById(R.id.recyclerView);
    }

    /** The row of a list whose text shows the given name, after a layout pass. */
    protected static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, name)) {
                return child;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a row of the input list, after waiting for it to show. */
    protected void tapRow(String name) {
        waitUntil(() -> row(fileList(), name) != null);
        row(fileList(), name).performClick();
        idle();
    }

    /** Picks an entry of the popup list shown last, as a tap does. */
    protected static void choosePopupItem(String label) {
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + label);
    }

    protected static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Opens the "more" popup of the row that shows the name and picks an action. */
    protected void rowAction(String name, String action) {
        waitUntil(() -> row(fileList(), name) != null);
        row(fileList(), name).findViewById(R.id.moreImage).performClick();
        choosePopupItem(action);
    }

    /** Picks an entry of the activity's own more menu. */
    protected void moreMenu(String action) {
        activity.findViewById(R.id.moreButton).performClick();
        choosePopupItem(action);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (StorageFile file : ((FilesAdapter) fileList().getAdapter()).getData()) {
            names.add(file.getName());
        }
        return names;
    }

    protected List<String> selectedNames() {
        List<String> names = new ArrayList<>();
        for (StorageFile file : input().getInputFiles()) {
            names.add(file.getName());
        }
        Collections.sort(names);
        return names;
    }

    protected Dialog openSettings() {
        activity.findViewById(R.id.settingsButton).performClick();
        Dialog settings = dialog();
        // the rename options are read on a worker thread
        waitUntil(() -> settings.findViewById(R.id.caseOptionBtn).getAlpha() == 1.0f);
        return settings;
    }

    /** Selects files of the folder on the input page. */
    protected void select(File dir, String... names) {
        openFolder(dir);
        for (String name : names) {
            tapRow(name);
        }
    }

    protected RecyclerView formatList() {
        return operation().getView().findViewById(R.id.formatRecyclerView);
    }

    /** Adds a format unit through the add dialog: the spinner entry, then its fields. */
    protected Dialog addFormatUnit(int spinnerPosition) {
        row(formatList(), "Add").performClick();
        idle();
        Dialog add = dialog();
        ((Spinner) add.findViewById(R.id.unitSpinner)).setSelection(spinnerPosition);
        idle();
        return add;
    }

    protected String sample() {
        idle();
        return ((TextView) operation().getView().findViewById(R.id.sampleOutput)).getText().toString();
    }

    protected void check(int id) {
        ((CompoundButton) operation().getView().findViewById(id)).setChecked(true);
        idle();
    }

    /** Opens a folder under the internal storage root, from the storage list. */
    protected void openFolder(File dir) {
        tapRow(activity.getString(R.string.external_storage_root));
        tapRow(dir.getName());
    }
}
