/*
 * Hosts the input, operation and output page fragments, shows one at a time, and passes data
 * between them, since none of them calls another directly. A selection change on the input page
 * asks the operation page for a new sample, which comes back through updateSample here to build a
 * RenameOperation and refresh the preview. Storage access is requested in onCreate, and the
 * storages are read in onResume once access exists. Saved configurations come from DatabaseHelper
 * into a spinner whose first entries are actions rather than configurations. A rename runs through
 * executeOperation, which re-enters itself from its confirmation dialogs, then run, and finally
 * finishOperation, with the static LOCK set for the length of the run.
 */
package com.garrovo.utils.renamerpro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.configuration.Configuration;
import com.garrovo.utils.renamerpro.configuration.ConfigurationDeleteDialog;
import com.garrovo.utils.renamerpro.configuration.ConfigurationSaveDialog;
import com.garrovo.utils.renamerpro.configuration.ConfigurationSpinnerAdapter;
import com.garrovo.utils.renamerpro.dialogs.AddDialog;
import com.garrovo.utils.renamerpro.dialogs.DeleteDialog;
import com.garrovo.utils.renamerpro.dialogs.DuplicateDialog;
import com.garrovo.utils.renamerpro.dialogs.SkipDialog;
import com.garrovo.utils.renamerpro.input.InputFragment;
import com.garrovo.utils.renamerpro.input.MoreListAdapterInput;
import com.garrovo.utils.renamerpro.operation.DatabaseHelper;
import com.garrovo.utils.renamerpro.operation.EnabledRenameOptions;
import com.garrovo.utils.renamerpro.operation.OperationFragment;
import com.garrovo.utils.renamerpro.operation.OperationResult;
import com.garrovo.utils.renamerpro.operation.RenameOperation;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.garrovo.utils.renamerpro.output.OutputFragment;
import com.garrovo.utils.renamerpro.preferences.PreferencesDialog;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's start. Holds the three pages in this order: input (browse and select files),
 * operation (build the new names) and output (preview and run), and does for them what they
 * cannot do alone: storage access, the saved configurations, the settings and the rename itself.
 */
public class MainActivity extends AppCompatActivity implements ConfigurationSpinnerAdapter.ConfigurationInterface {
    /**
     * Set while a rename runs, so no sample is computed meanwhile.
     */
    public static final AtomicBoolean LOCK = new AtomicBoolean(false);

    /**
     * Request codes that route picker results in onActivityResult; the storage permission code
     * only tags the runtime permission request.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_ADD_STORAGE = 2;
    private static final int REQUEST_IMPORT_FILES = 3;
    private static final int REQUEST_SD_CARD = 4;

    /**
     * The three fragments are the live ones, whether newly added or restored by the
     * FragmentManager, because addPage returns whichever is attached.
     */
    private InputFragment mInputFragment;
    private OperationFragment mOperationFragment;
    private OutputFragment mOutputFragment;
    /**
     * Indexed like the tabs: 0 input, 1 operation, 2 output; mCurrentPage holds one of these and
     * is saved under "page".
     */
    private View[] mPages;
    private int mCurrentPage = 0;
    private View mMoreButton;

    private DatabaseHelper mDatabase;
    private Spinner mConfigurationSpinner;
    private ConfigurationSpinnerAdapter mConfigurationAdapter;
    /**
     * A spinner position, not a configuration id; the spinner is set back to it when an action
     * entry is picked. Position 0 is the New entry.
     */
    private int mSelectedConfiguration = 0;

    /**
     * Bound to the main looper so callbacks from the rename and the delete dialog's worker threads
     * can touch views.
     */
    private Handler mHandler;
    private ProgressDialog mProgress;
    /**
     * Kept because the storages may only load in a later onResume, after the user grants access,
     * and the input page still needs the saved folder and selection then.
     */
    private Bundle mSavedState;
    /**
     * Read once from the launching intent and handed to the input page when the storages first
     * load.
     */
    private ArrayList<StorageFile> mSharedFiles;
    /**
     * Makes onResume read the storages once per activity instance; without it every return to the
     * app would rebuild the input listing.
     */
    private boolean mStoragesLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and before any layout is inflated, so the chosen night mode is
        // in place for this activity's first views.
        applyTheme(SettingsUtils.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler = new Handler(Looper.getMainLooper());
        mSavedState = savedInstanceState;

        // Popups, the grid and the format units size themselves from these.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Utils.WINDOW_WIDTH = metrics.widthPixels;
        // Number of 110dp columns that fit the width. Example: 1080px at density 2.625 gives 1080
        // / 288.75 = 3.74, so 3 columns; a 200px width at density 2 gives 0, which Math.max raises
        // to 1.
        Utils.NUM_COLUMNS = Math.max(1, (int) (metrics.widthPixels / (110 * metrics.density)));
        // A third of the screen width, e.g. 360px on a 1080px screen.
        Utils.FORMAT_UNIT_WIDTH = metrics.widthPixels / 3;

        // After a recreation the FragmentManager has already restored these fragments, so addPage
        // returns those instead of adding a second copy.
        mInputFragment = (InputFragment) addPage(R.id.inputContainer, new InputFragment());
        mOperationFragment = (OperationFragment) addPage(R.id.operationContainer, new OperationFragment());
        mOutputFragment = (OutputFragment) addPage(R.id.outputContainer, new OutputFragment());
        // The boolean is ignored; every selection change, either way, refreshes the sample.
        mInputFragment.setCallback(new InputInterface() {
            @Override
            public void onInputSelected(boolean yes) {
                onSelectionChanged();
            }
        });

        // The order must match the tabs array and the indices that showPage and onBackPressed rely
        // on, where 2 is the output page.
        mPages = new View[]{findViewById(R.id.inputContainer), findViewById(R.id.operationContainer),
                findViewById(R.id.outputContainer)};
        int[] tabs = {R.id.inputTab, R.id.operationTab, R.id.outputTab};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the loop index so each listener shows its own page.
            final int page = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
        }
        mMoreButton = findViewById(R.id.moreButton);
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreferences();
            }
        });
        // Must run after mPages and mMoreButton are set, as showPage uses both.
        showPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page", 0));

        mDatabase = new DatabaseHelper(this);
        mConfigurationSpinner = findViewById(R.id.configurationSpinner);
        // Setting the spinner's selection in code also fires this listener; onConfigurationPicked
        // ignores a position equal to the current one, so those calls do nothing.
        mConfigurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onConfigurationPicked(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts with the New entry selected and the operation page untouched.
        loadConfigurations(ConfigurationSpinnerAdapter.CONFIGURATION_NEW);

        mSharedFiles = getSharedFiles(getIntent());
        // On Android 11 and later this opens a settings screen and returns nothing, so onResume
        // checks access again when the user comes back.
        if (!hasStorageAccess()) {
            requestStorageAccess();
        }
    }

    /**
     * The storages are read once access is granted; the input page's view exists by now. Files
     * deleted meanwhile by another app leave the listing and the selection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mStoragesLoaded && hasStorageAccess()) {
            mStoragesLoaded = true;
            FileUtils.initStorages(this);
            // The saved state and shared files reach the input page only here, once the storage
            // list exists.
            mInputFragment.reloadAdapter(mSavedState, mSharedFiles);
        }
        mInputFragment.shouldRefreshAdapterFiles();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to show the same page.
        outState.putInt("page", mCurrentPage);
        // Document files lose their DocumentFile when serialized, so they are left out.
        StorageFile folder = mInputFragment.getCurrentFolder();
        if (folder != null && !folder.isDocumentFile()) {
            outState.putSerializable(Utils.INSTANCE_CURRENT_FOLDER, folder);
        }
        // Stored even when empty; only plain files go in, for the same reason as the folder above.
        ArrayList<StorageFile> selected = new ArrayList<>();
        if (mInputFragment.getInputFiles() != null) {
            for (StorageFile file : mInputFragment.getInputFiles()) {
                if (!file.isDocumentFile()) {
                    selected.add(file);
                }
            }
        }
        // The selection saved for the next instance, read back through mSavedState when onResume
        // first loads the storages.
        outState.putSerializable(Utils.INSTANCE_SELECTED_FILES, selected);
    }

    @Override
    public void onBackPressed() {
        // On the input page, the fragment gets the back press first; the activity only finishes
        // when the fragment does not consume it.
        if (mCurrentPage == 0 && mInputFragment.onBackPressed()) {
            return;
        }
        // Other pages step back one page: output to operation, operation to input.
        if (mCurrentPage != 0) {
            showPage(mCurrentPage - 1);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns the fragment already in the container if there is one, and then the passed page is
     * dropped. commit runs later, so a newly added page has no view yet when this returns.
     */
    private Fragment addPage(int container, Fragment page) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment restored = manager.findFragmentById(container);
        if (restored != null) {
            return restored;
        }
        manager.beginTransaction().add(container, page).commit();
        return page;
    }

    /**
     * Any value other than light or dark follows the system setting.
     */
    private void applyTheme(int theme) {
        if (theme == SettingsUtils.THEME_LIGHT) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (theme == SettingsUtils.THEME_DARK) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /**
     * Returns the page index 0, 1 or 2, not a fragment.
     */
    public int getCurrentFragment() {
        return mCurrentPage;
    }

    /**
     * Callers pass 0, 1 or 2. Exactly that container is made visible, and the more button shows
     * only on the input page.
     */
    private void showPage(int page) {
        mCurrentPage = page;
        for (int i = 0; i < mPages.length; i++) {
            mPages[i].setVisibility(i == page ? View.VISIBLE : View.GONE);
        }
        mMoreButton.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        if (page == 2) {
            mOutputFragment.onInputFilesSelected();
        }
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // ---- selection and sample ----

    /**
     * The operation page's sample update ends in updateSample() here, which also refreshes the
     * preview; a hidden preview is refreshed again when its page is shown.
     */
    private void onSelectionChanged() {
        // The operation page's view may not exist yet, since fragment commits are deferred; the
        // sample is skipped until it does.
        if (mOperationFragment.getView() != null) {
            mOperationFragment.updateSample();
        }
    }

    /**
     * Called by the operation page after every change: shows the first selected file's name
     * before and after.
     */
    public void updateSample() {
        // While a rename runs, the sample is not built; finishOperation clears LOCK before it asks
        // for a new sample.
        if (LOCK.get()) {
            return;
        }
        // The sample needs only the new names, so no output folder is passed and plain renaming is
        // assumed.
        RenameOperation operation = new RenameOperation(mInputFragment.getInputFiles(),
                mOperationFragment.getConfiguration(), null, RenameOperation.RENAME_FILES);
        // With nothing selected, the sample is computed for the name sample.png; otherwise for the
        // first selected file.
        String input = operation.getInput().isEmpty() ? "sample.png" : operation.getInput().get(0).getName();
        mOperationFragment.onSampleUpdate(input, operation.getSample(this));
        // The preview is refreshed together with the sample, even when the output page is hidden.
        mOutputFragment.onInputFilesSelected();
    }

    /**
     * Built fresh on each call from the current state of all three pages: the selection, the
     * format, the output folder and the keep mode.
     */
    public RenameOperation getOperation() {
        return new RenameOperation(mInputFragment.getInputFiles(), mOperationFragment.getConfiguration(),
                mOutputFragment.getOutputFile(), mOutputFragment.getKeepFiles());
    }

    public void sortOutputFiles(int type, int order) {
        mOutputFragment.sortFiles(type, order);
    }

    public void refreshAdapter() {
        mInputFragment.reloadCurrentFolder();
    }

    public void removeInputFile(StorageFile file) {
        mInputFragment.removeSelectedFile(file);
    }

    public void setInputFiles(List<StorageFile> files) {
        // The input page gets its own copy, so later changes to the caller's list do not reach it.
        mInputFragment.setInputFiles(new ArrayList<>(files));
    }

    // ---- the input page's more menu ----

    private void showMoreMenu(View anchor) {
        final ListPopupWindow popup = new ListPopupWindow(this);
        // Half the screen width, from the value measured in onCreate.
        popup.setWidth(Utils.WINDOW_WIDTH / 2);
        popup.setAnchorView(anchor);
        final MoreListAdapterInput adapter = new MoreListAdapterInput(this, mInputFragment.getListType(),
                mInputFragment.isGlobalSearchEnabled());
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The labels from MoreListAdapterInput are matched exactly; a label with no case
                // here only dismisses the popup.
                switch (adapter.getItem(position)) {
                    case "Create Folder":
                        createFolder(mInputFragment.getCurrentFolder());
                        break;
                    case "Delete":
                        List<StorageFile> files = mInputFragment.getInputFiles();
                        if (files == null || files.isEmpty()) {
                            toast("No files selected.");
                            break;
                        }
                        deleteFiles(files);
                        break;
                    case "Global Search":
                        // The search dialog opens only when the adapter reports global search as
                        // enabled.
                        if (adapter.getSearchStatus()) {
                            mInputFragment.showSearchDialog();
                        }
                        break;
                    case "Grid View":
                        mInputFragment.setListType(Utils.TYPE_GRID);
                        break;
                    case "List View":
                        mInputFragment.setListType(Utils.TYPE_LIST);
                        break;
                    case "Sort":
                        mInputFragment.showSortDialog();
                        break;
                }
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * Asks for a name and makes the folder in the given one; both the input page and the output
     * folder picker read their folder again.
     */
    public void createFolder(StorageFile folder) {
        // There is no folder, for example, before the input page has opened one.
        if (folder == null) {
            toast("Open a folder first.");
            return;
        }
        new AddDialog(this, folder, new AddDialog.CreateFolderInterface() {
            @Override
            public void onCreateFolder(StorageFile file, String name) {
                OperationResult result = FileUtils.createFolder(file, name, MainActivity.this);
                // A null result counts as a failure; the result's message is shown when it has
                // one, and a fixed text otherwise.
                if (result == null || result.getValue() != RenameOperation.RESULT_SUCCESS) {
                    String message = result == null ? null : result.getMessage();
                    toast(message != null ? message : "Can't create folder.");
                }
                // Both listings are read again even after a failure.
                mInputFragment.reloadCurrentFolder();
                mOutputFragment.reloadCurrentFolder();
            }
        }).show();
    }

    /**
     * Asks first. Only the files that are gone then leave the listing and the selection.
     */
    public void deleteFiles(List<StorageFile> files) {
        new DeleteDialog(this, files, new DeleteDialog.DeleteInterface() {
            @Override
            public void onDeleteFiles(List<StorageFile> files) {
                // A file counts as failed when its result is null or not a success. Example: of 5
                // files, 2 fail, and the toast reads "Can't delete 2 files."; with none failing it
                // reads "Deleted 5 files."
                int failed = 0;
                for (StorageFile file : files) {
                    OperationResult result = FileUtils.deleteFile(file, MainActivity.this);
                    if (result == null || result.getValue() != RenameOperation.RESULT_SUCCESS) {
                        failed++;
                    }
                }
                toast(failed == 0 ? "Deleted " + files.size() + " files." : "Can't delete " + failed + " files.");
                // Refreshing the listing removes only the files that no longer exist, so files
                // that failed stay selected.
                mInputFragment.shouldRefreshAdapterFiles();
            }
        }).show();
    }

    // ---- storage access ----

    private boolean hasStorageAccess() {
        // Android 11 and later need all-files access for the primary external storage; earlier
        // versions need the runtime write permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    public void onStorageAdd() {
        // The chosen tree is handled under REQUEST_ADD_STORAGE in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_ADD_STORAGE);
    }

    public void onImportFiles() {
        // Opens the system picker for any type of openable file, with multiple selection allowed.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_IMPORT_FILES);
    }

    public void requestSdCardPermission(String storage) {
        // The storage is saved before the picker opens, because the result carries only the
        // granted URI; onActivityResult reads the storage back to pair it with that URI.
        SettingsUtils.setRequestedUri(this, storage);
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SD_CARD);
    }

    /**
     * True when the file's storage can be written: internal storage, a document, or an SD card
     * whose stored tree URI resolves to an existing document.
     */
    public boolean checkSdCardPermission(StorageFile file) {
        // Documents and internal storage need no tree grant; every other path needs a saved URI
        // for its storage.
        if (file.isDocumentFile() || FileUtils.isInternalStorage(file.getPath())) {
            return true;
        }
        String storage = FileUtils.getStorageFromPath(file.getPath());
        // No storage, or no saved URI for that storage, means no access.
        String uri = storage == null ? null : SettingsUtils.getURI(this, storage);
        if (uri == null) {
            return false;
        }
        DocumentFile root = DocumentFile.fromTreeUri(this, Uri.parse(uri));
        // A saved URI whose tree no longer exists, for example after the card was removed, counts
        // as no access.
        return root != null && root.exists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled picker, or one that returned no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_STORAGE:
                // The grant is kept before the URI is stored, so the stored storage still opens
                // after a restart.
                keepAccess(data.getData());
                // The document URI is stored, as that is the path Remove drops again.
                SettingsUtils.addStorage(this, DocumentFile.fromTreeUri(this, data.getData()).getUri().toString());
                reloadStorages(null);
                break;
            case REQUEST_SD_CARD:
                keepAccess(data.getData());
                // Pairs the storage saved by requestSdCardPermission with the granted tree, then
                // forgets the pending request.
                SettingsUtils.setUri(this, SettingsUtils.getRequestedURI(this), data.getData().toString());
                SettingsUtils.clearRequestedUri(this);
                reloadStorages(null);
                break;
            case REQUEST_IMPORT_FILES:
                ArrayList<Uri> uris = new ArrayList<>();
                // Several picked files arrive as ClipData and a single one in getData; ClipData is
                // read first when present.
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    keepAccess(uri);
                }
                // The storages are read again and the imported files arrive as the selection.
                reloadStorages(toSharedFiles(uris));
                break;
        }
    }

    private void keepAccess(Uri uri) {
        try {
            // Asks to keep both read and write access beyond this run.
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            // Not every provider offers a lasting grant; the one of this run still holds.
        }
    }

    /**
     * No saved state is passed, so the input page starts over instead of restoring an earlier
     * folder or selection.
     */
    private void reloadStorages(ArrayList<StorageFile> sharedFiles) {
        FileUtils.initStorages(this);
        mInputFragment.reloadAdapter(null, sharedFiles);
    }

    /**
     * Files that another app shares (ACTION_SEND or ACTION_SEND_MULTIPLE) arrive selected.
     */
    private ArrayList<StorageFile> getSharedFiles(Intent intent) {
        // Any other action, such as a normal launch, gives an empty list.
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            ArrayList<Uri> extra = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (extra != null) {
                uris.addAll(extra);
            }
        }
        return toSharedFiles(uris);
    }

    private ArrayList<StorageFile> toSharedFiles(List<Uri> uris) {
        ArrayList<StorageFile> files = new ArrayList<>();
        for (Uri uri : uris) {
            // A URI that DocumentFile cannot wrap is skipped.
            DocumentFile document = DocumentFile.fromSingleUri(this, uri);
            if (document != null) {
                // The URI stands as the path, so that two shared files never match.
                StorageFile file = new StorageFile(document, uri.toString());
                file.setShared(true);
                files.add(file);
            }
        }
        return files;
    }

    // ---- saved configurations ----

    /**
     * Fills the spinner: New, Save and Delete, then the stored configurations under a header,
     * and selects the one with the given id.
     */
    private void loadConfigurations(int selectedId) {
        // The order is fixed: New at 0, Save at 1, Delete at 2, then the header at 3 and the
        // stored entries after it. onNewConfiguration depends on New being at 0.
        ArrayList<Configuration> entries = new ArrayList<>();
        entries.add(new Configuration(ConfigurationSpinnerAdapter.CONFIGURATION_NEW, "New"));
        entries.add(new Configuration(ConfigurationSpinnerAdapter.CONFIGURATION_SAVE, "Save"));
        entries.add(new Configuration(ConfigurationSpinnerAdapter.CONFIGURATION_DELETE, "Delete"));
        ArrayList<Configuration> stored = mDatabase.getConfigurations();
        // The header is added only when something is stored, so an empty database shows just the
        // three actions.
        if (!stored.isEmpty()) {
            entries.add(new Configuration(ConfigurationSpinnerAdapter.CONFIGURATION_CATEGORY, "Saved configurations"));
            entries.addAll(stored);
        }
        mConfigurationAdapter = new ConfigurationSpinnerAdapter(this, entries.toArray(new Configuration[0]), this);
        // An id not found gives -1, which Math.max turns into 0, the New entry.
        mSelectedConfiguration = Math.max(0, mConfigurationAdapter.getPosition(new Configuration(selectedId)));
        mConfigurationSpinner.setAdapter(mConfigurationAdapter);
        mConfigurationSpinner.setSelection(mSelectedConfiguration);
        // The adapter is told the position too, separately from the spinner.
        mConfigurationAdapter.setSelected(mSelectedConfiguration);
    }

    private void onConfigurationPicked(int position) {
        // Ignores the selection events caused by this class's own setSelection calls, which set
        // the spinner back to the current position.
        if (position == mSelectedConfiguration) {
            return;
        }
        Configuration configuration = mConfigurationAdapter.getItem(position);
        switch (configuration.getId()) {
            // Save, Delete and the header are not selections, so the spinner goes back to the
            // previous entry before the action runs.
            case ConfigurationSpinnerAdapter.CONFIGURATION_SAVE:
                mConfigurationSpinner.setSelection(mSelectedConfiguration);
                onSaveConfiguration();
                break;
            case ConfigurationSpinnerAdapter.CONFIGURATION_DELETE:
                mConfigurationSpinner.setSelection(mSelectedConfiguration);
                onDeleteConfiguration();
                break;
            case ConfigurationSpinnerAdapter.CONFIGURATION_CATEGORY:
                mConfigurationSpinner.setSelection(mSelectedConfiguration);
                break;
            case ConfigurationSpinnerAdapter.CONFIGURATION_NEW:
                onNewConfiguration();
                break;
            // A stored configuration becomes the current one and fills the operation page.
            default:
                mSelectedConfiguration = position;
                mConfigurationAdapter.setSelected(position);
                mOperationFragment.loadConfiguration(configuration);
        }
    }

    @Override
    public void onNewConfiguration() {
        // Position 0 is the New entry, as built by loadConfigurations.
        mSelectedConfiguration = 0;
        mConfigurationSpinner.setSelection(0);
        mConfigurationAdapter.setSelected(0);
        mOperationFragment.clearAll();
    }

    /**
     * The save dialog only updates a stored row, so a new configuration is stored first, with
     * unit rows of its own: units that kept the ids of a deleted or another configuration are
     * stored again.
     */
    @Override
    public void onSaveConfiguration() {
        Configuration configuration = mOperationFragment.getConfiguration();
        Configuration selected = mConfigurationAdapter.getItem(mSelectedConfiguration);
        // An id above zero is treated as a stored configuration, which is overwritten under its
        // own id and keeps its stored name.
        if (selected.getId() > 0) {
            configuration.setId(selected.getId());
            configuration.setName(selected.getName());
        } else {
            for (BaseUnit unit : configuration.getFormatUnits()) {
                unit.setId(-1);
            }
            // The id is taken from the database before the row is added, so the save dialog has a
            // stored row to update.
            configuration.setId(mDatabase.getNextConfigurationId());
            mDatabase.addConfiguration(configuration);
        }
        final Configuration saved = configuration;
        ConfigurationSaveDialog dialog = new ConfigurationSaveDialog(this, saved, mDatabase, new ConfigurationSaveDialog.AddConfigurationInterface() {
            @Override
            public void onConfigurationSaved(Configuration configuration) {
                // Rebuilds the spinner and selects the saved configuration by its id.
                loadConfigurations(configuration.getId());
            }
        });
        // A new configuration that never got a name is not kept.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (saved.getName() == null) {
                    mDatabase.deleteConfiguration(saved);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDeleteConfiguration() {
        Configuration selected = mConfigurationAdapter.getItem(mSelectedConfiguration);
        // Ids of zero or below belong to the action entries and the header, so nothing stored is
        // selected.
        if (selected.getId() <= 0) {
            toast("Choose a saved configuration first.");
            return;
        }
        new ConfigurationDeleteDialog(this, selected, mDatabase, new ConfigurationDeleteDialog.DeleteConfigurationInterface() {
            @Override
            public void onConfigurationDeleted(Configuration configuration) {
                // Comes on the dialog's worker thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the spinner on the main thread; the selection goes back to New
                        // because the deleted entry is gone.
                        loadConfigurations(ConfigurationSpinnerAdapter.CONFIGURATION_NEW);
                    }
                });
            }
        }).show();
    }

    // ---- settings ----

    private void showPreferences() {
        PreferencesDialog dialog = new PreferencesDialog(this);
        dialog.setCallback(new PreferencesDialog.SettingsCallback() {
            @Override
            public void onShowHiddenChanged(boolean showHidden) {
                mInputFragment.setShowHidden(showHidden);
            }

            @Override
            public void onSortChanged(int sortOption, int orderOption) {
                mInputFragment.setSortTypeAndOrder(sortOption, orderOption);
            }

            @Override
            public void onResetChanged(boolean reset) {
                // Read from the settings when a rename ends.
            }

            @Override
            public void onSelectionChanged(int selection) {
                mInputFragment.setSelectionType(selection);
            }

            @Override
            public void onFontChanged(int font) {
                // The font size applies to both file listings.
                mInputFragment.setFontSize(font);
                mOutputFragment.setFontSize(font);
            }

            @Override
            public void onThumbChanged(int thumb) {
                // Only the input page shows thumbnails.
                mInputFragment.setThumbnailSize(thumb);
            }

            @Override
            public void onRenameOptionsChanged(EnabledRenameOptions enabledOptions) {
                mOperationFragment.setEnabledOptions(enabledOptions);
            }
        });
        dialog.show();
    }

    // ---- running the rename ----

    /**
     * Runs the rename for the selection. The flags tell what the user already confirmed when a
     * dialog calls this again: the duplicate names, the existing targets, and the write access.
     */
    public void executeOperation(final boolean duplicatesConfirmed, final boolean existingConfirmed,
                                 boolean accessChecked) {
        // The checks run from cheapest to costliest: selection, format, write access, and only
        // then name generation, duplicates and existing targets.
        List<StorageFile> files = mInputFragment.getInputFiles();
        if (files == null || files.isEmpty()) {
            toast("No files selected.");
            return;
        }
        if (!mOperationFragment.isValidConfiguration()) {
            toast("The format changes no name.");
            return;
        }
        final RenameOperation operation = getOperation();
        // A dialog's callback passes true here, since the access check already passed on the first
        // call.
        if (!accessChecked) {
            // In copy mode only the output folder is written, so only it is checked; otherwise
            // every input file is renamed in place and each is checked.
            List<StorageFile> targets = operation.getKeepFiles() == RenameOperation.COPY_FILES
                    ? Collections.singletonList(operation.getOutput()) : operation.getInput();
            for (StorageFile target : targets) {
                // A null target is the unset output folder in copy mode.
                if (target == null) {
                    toast("Choose an output folder.");
                    return;
                }
                if (!checkSdCardPermission(target)) {
                    toast("Allow access to the SD card first.");
                    // The rename stops here; the user has to start it again after granting access.
                    requestSdCardPermission(FileUtils.getStorageFromPath(target.getPath()));
                    return;
                }
            }
        }

        // Names must be generated before duplicates and existing targets can be counted.
        operation.generateFileNames(this);
        int duplicates = operation.checkDuplicateFiles();
        // Example with 2 duplicate names and 1 existing target: the call (false, false, false)
        // shows DuplicateDialog; its confirm calls (true, false, true), which fixes the names and
        // shows SkipDialog; that confirm calls (true, true, true), which runs. Each re-entry
        // builds a new operation from the current state.
        if (duplicates > 0) {
            if (!duplicatesConfirmed) {
                new DuplicateDialog(this, duplicates, new DuplicateDialog.DuplicateInterface() {
                    @Override
                    public void onConfirm() {
                        executeOperation(true, existingConfirmed, true);
                    }
                }).show();
                return;
            }
            operation.fixDuplicateNames();
        }
        if (!existingConfirmed) {
            int existing = operation.checkExistingFiles();
            if (existing > 0) {
                new SkipDialog(this, existing, new SkipDialog.SkipInterface() {
                    @Override
                    public void onConfirm() {
                        executeOperation(duplicatesConfirmed, true, true);
                    }
                }).show();
                return;
            }
        }
        run(operation);
    }

    private void run(final RenameOperation operation) {
        // Set before the run starts, so sample requests made during the run return early.
        LOCK.set(true);
        mProgress = new ProgressDialog(this);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("Renaming..");
        // One step per selected file.
        mProgress.setMax(operation.getInput().size());
        // Back cannot close the dialog; only Cancel stops the run, through the operation, and the
        // outcome still arrives in onCancel.
        mProgress.setCancelable(false);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                operation.cancel();
            }
        });
        mProgress.show();

        // The callbacks come on the operation's worker threads.
        OperationResult result = operation.execute(this, new RenameOperation.OperationInterface() {
            @Override
            public void onCancel() {
                finishOperation("Canceled.");
            }

            @Override
            public void onError(String error) {
                finishOperation("Error: " + (error != null ? error : "some files failed."));
            }

            @Override
            public void onProgressUpdate(final int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows one more than the reported value: a report of 0 fills 1 step of,
                        // say, 10.
                        mProgress.setProgress(progress + 1);
                    }
                });
            }

            @Override
            public void onSuccess() {
                finishOperation("Done: " + operation.getInput().size() + " files.");
            }
        });
        // A failed start ends the run at once with its own message, clearing LOCK and the dialog.
        if (result.getValue() != RenameOperation.RESULT_SUCCESS) {
            finishOperation("The operation is not valid.");
        }
    }

    private void finishOperation(final String message) {
        // Posted to the main thread because the callbacks come from worker threads and this
        // touches views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // Cleared before the operation page is reset or asked for a sample, since
                // updateSample returns early while LOCK is set.
                LOCK.set(false);
                toast(message);
                // The selection is cleared and the folder is read again, because the renamed or
                // copied files have new names.
                mInputFragment.clearSelection();
                mInputFragment.reloadCurrentFolder();
                mOutputFragment.clear();
                // The reset setting is read here, at the end of each run, which is why its
                // settings callback does nothing.
                if (SettingsUtils.getResetOptions(MainActivity.this)) {
                    mOperationFragment.clearAll();
                } else {
                    mOperationFragment.updateSample();
                }
            }
        });
    }
}
