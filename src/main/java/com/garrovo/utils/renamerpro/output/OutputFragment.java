/*
 * Shows a preview of the input files with their new names, lets the user choose between renaming
 * in place and copying into an output folder, and starts the run through MainActivity. The
 * RenameOperation held by the activity flows in through validateUI, which fills
 * PreviewFilesAdapter and may set a default output folder. The adapter then reports back when a
 * row is deleted or when the preview is done. The output folder lives in mOutputFile; PathDialog
 * writes it and validateUI can set or clear it. validateUI, updateOperationType and setFontSize
 * use views that onCreateView assigns, so they need the view to be created first.
 */
package com.garrovo.utils.renamerpro.output;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.MainActivity;
import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.dialogs.FileActionDialog;
import com.garrovo.utils.renamerpro.dialogs.SortDialog;
import com.garrovo.utils.renamerpro.operation.RenameOperation;

/**
 * Output page: previews the renamed files and picks between renaming in place (RENAME_FILES) and
 * creating new files in an output folder (COPY_FILES).
 */
public class OutputFragment extends Fragment {

    /**
     * Built once by showProgress and then reused. validateUI shows it for more than 300 inputs,
     * and onPreviewDone from the adapter closes it.
     */
    private ProgressDialog mProgress;

    /**
     * Null until the user picks a folder in PathDialog or validateUI defaults it. It is kept in
     * the fragment, so it outlives view recreation.
     */
    public StorageFile mOutputFile;

    private TextView mInfoText;
    /**
     * The application context, used for Toasts from click handlers.
     */
    private Context mContext;
    private RecyclerView mRecyclerView;

    private PreviewFilesAdapter mAdapter;

    /**
     * Kept in a field so reloadCurrentFolder can refresh the listing while the dialog is open.
     */
    private PathDialog mPathDialog;

    private RadioGroup mKeepFilesGroup;

    /**
     * Set only by the radio listener: RENAME_FILES for deleteOldFilesBtn, COPY_FILES for
     * keepOldFilesBtn. Any other value leaves updateOperationType without effect.
     */
    private int keepFiles = RenameOperation.RENAME_FILES;

    private Handler mHandler;

    private Button selectButton;
    private TextView outputPathText;

    /**
     * Kept in a field so the dismiss listener can ask it whether the folder needs reloading.
     */
    private FileActionDialog mFileDialog;

    /**
     * Created only when null in onCreateView, so one instance is kept across view recreations.
     */
    private SortDialog mSortDialog;

    /**
     * Any exception from dismiss is ignored, so a call after the dialog's window is gone does
     * nothing.
     */
    private void dismissProgress() {
        try {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null while the fragment is detached, and callers then skip validation.
     */
    private RenameOperation getOperation() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return null;
        }

        return activity.getOperation();
    }

    /**
     * Builds a new adapter each time it is called, including from setFontSize. The new adapter
     * holds no rows until validateUI calls setData again.
     */
    private void initAdapter() {
        mAdapter = new PreviewFilesAdapter(getActivity());
        mAdapter.setCallback(new PreviewFilesAdapter.PreviewInterface() {
            @Override
            public void onFileDeleted(StorageFile sf) {
                // Removes the file from the activity's input list first, so the revalidation after
                // it previews the shortened list.
                removeInputFile(sf);
                RenameOperation operation = getOperation();
                if (operation != null) {
                    validateUI(operation);
                }
            }

            @Override
            public void onPreviewDone() {
                // Closes the dialog that validateUI opens for large inputs.
                dismissProgress();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One divider between the stacked rows, however often the adapter is rebuilt.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * True only when MainActivity reports page index 2 as the current page.
     */
    private boolean isActive() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return false;
        }

        return activity.getCurrentFragment() == 2;
    }

    private void refreshInputFiles() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.refreshAdapter();
        }
    }

    private void removeInputFile(StorageFile sf) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.removeInputFile(sf);
        }
    }

    /**
     * Sets the message and flags only when the dialog is first built. It touches the UI directly,
     * so it must run on the main thread.
     */
    private void showProgress() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(getActivity());
            mProgress.setMessage("Refreshing preview files..");
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
        }

        mProgress.show();
    }

    /**
     * Only the two known values change the views, and the folder button and path are visible only
     * in copy mode. Example: keepFiles is COPY_FILES, so both become VISIBLE and the text asks for
     * a folder.
     */
    private void updateOperationType() {
        if (keepFiles == RenameOperation.COPY_FILES) {
            outputPathText.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            mInfoText.setText("New files will be created. Select output folder:");
        } else if (keepFiles == RenameOperation.RENAME_FILES) {
            mInfoText.setText("The selected files will be renamed.");
            outputPathText.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the preview rows as well as the output folder. clearOutput below resets only the
     * folder.
     */
    public void clear() {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        // With the folder null, the next validateUI that has inputs sets it again to the parent of
        // the first input.
        mOutputFile = null;
        if (outputPathText != null) {
            outputPathText.setText("Not Selected");
        }
    }

    public void clearOutput() {
        mOutputFile = null;
        if (outputPathText != null) {
            outputPathText.setText("Not Selected");
        }
    }

    public int getKeepFiles() {
        return keepFiles;
    }

    public StorageFile getOutputFile() {
        return mOutputFile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_output, container, false);
        // The application context outlives this fragment, so Toasts shown from callbacks do not
        // hold the activity.
        mContext = getActivity().getApplicationContext();

        mRecyclerView = rootView.findViewById(R.id.previewListView);
        outputPathText = rootView.findViewById(R.id.filePathTextView);
        mHandler = new Handler(Looper.getMainLooper());

        // The adapter survives view recreation, so it is built only the first time and re-attached
        // to the new RecyclerView below.
        if (mAdapter == null) {
            initAdapter();
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }

        mInfoText = rootView.findViewById(R.id.outputInfoText);

        mKeepFilesGroup = rootView.findViewById(R.id.keepFilesGroup);
        mKeepFilesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.deleteOldFilesBtn:
                        keepFiles = RenameOperation.RENAME_FILES;
                        break;
                    case R.id.keepOldFilesBtn:
                        keepFiles = RenameOperation.COPY_FILES;
                        break;
                }

                // Updates the visible controls at once, but revalidates only when this page is the
                // one showing.
                updateOperationType();
                RenameOperation operation = getOperation();
                if (operation != null) {
                    if (isActive()) {
                        validateUI(operation);
                    }
                }
            }
        });

        selectButton = rootView.findViewById(R.id.pathButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a folder only applies to copy mode (COPY_FILES).
                if (keepFiles != RenameOperation.COPY_FILES) {
                    Toast.makeText(mContext, "Only available for copy mode!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Builds a new dialog on each click, replacing the one kept in mPathDialog.
                mPathDialog = new PathDialog(getActivity(), new PathDialog.PathInterface() {
                    @Override
                    public void onFileChosen(StorageFile file) {
                        // A folder picked here replaces any default, and validateUI keeps it
                        // because it only sets a default while the field is null.
                        mOutputFile = file;
                        outputPathText.setText(mOutputFile.getAbsolutePath());

                        RenameOperation operation = getOperation();
                        if (operation != null) {
                            validateUI(operation);
                        }
                    }

                    @Override
                    public void onMorePressed(final StorageFile file) {
                        mFileDialog = new FileActionDialog(getActivity(), file, new FileActionDialog.SdCardPermissionInterface() {
                            @Override
                            public boolean onCheckSdCardPermission() {
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    return activity.checkSdCardPermission(file);
                                } else {
                                    return false;
                                }
                            }
                        });
                        mFileDialog.show();

                        // Set after show(), which still works because the dialog is dismissed only
                        // later by the user.
                        mFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (mFileDialog != null) {
                                    if (mFileDialog.shouldRefresh()) {
                                        reloadCurrentFolder();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onCreateFolder(StorageFile path) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.createFolder(path);
                        }
                    }
                });
                mPathDialog.show();
            }
        });

        Button executeButton = rootView.findViewById(R.id.executeButton);
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.executeOperation(false, false, false);
                }
            }
        });

        // Restores the path text after the view is recreated, since mOutputFile is kept in the
        // fragment.
        if (mOutputFile != null) {
            outputPathText.setText(mOutputFile.getAbsolutePath());
        }

        ImageView btnSort = rootView.findViewById(R.id.sortBtn);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSortDialog.show();
            }
        });

        if (mSortDialog == null) {
            mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
                @Override
                public void onSettingsChanged(int sortType, int sortOrder) {
                    sortFiles(sortType, sortOrder);
                }
            });
        }

        return rootView;
    }

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    public void onInputFilesSelected() {
        if (mAdapter != null) {
            RenameOperation operation = getOperation();
            if (operation != null) {
                validateUI(operation);
            }
        }
    }

    public void reloadCurrentFolder() {
        if (mPathDialog != null) {
            if (mPathDialog.isShowing()) {
                mPathDialog.reloadCurrentFolder();
            }
        }
    }

    /**
     * Rebuilds the adapter so every row binds again, then revalidates to refill the new adapter.
     */
    public void setFontSize(int size) {
        initAdapter();
        RenameOperation operation = getOperation();
        if (operation != null) {
            validateUI(operation);
        }
    }

    /**
     * Sorts the preview rows, then sends that order back to the activity as its input list, so the
     * operation runs in the order shown. It then revalidates.
     */
    public void sortFiles(int type, int order) {
        if (mAdapter != null) {
            mAdapter.sortOutput(type, order);
        }

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setInputFiles(mAdapter.getData());
        }

        RenameOperation operation = getOperation();
        if (operation != null) {
            validateUI(operation);
        }
    }

    /**
     * Example: 301 inputs show the progress dialog until onPreviewDone, while 300 or fewer show
     * none.
     */
    public void validateUI(RenameOperation renameOperation) {
        if (mAdapter != null) {
            if (renameOperation.getInput().size() > 300) {
                showProgress();
            }

            // Default the output folder to the parent of the first input file
            if (mOutputFile == null && renameOperation.getInput().size() != 0) {
                // Example: if the first input is /sdcard/Pictures/a.jpg, the output folder becomes
                // /sdcard/Pictures and is also passed to the operation.
                StorageFile sf = renameOperation.getInput().get(0);
                if (sf != null) {
                    if (sf.getParentFile() != null) {
                        mOutputFile = sf.getParentFile();
                        outputPathText.setText(mOutputFile.getAbsolutePath());
                        renameOperation.setOutput(mOutputFile);
                    }
                }
            }

            if (mOutputFile != null) {
                // When the input list is empty, the folder is cleared, so the next selection sets
                // a default again.
                if (renameOperation.getInput().size() == 0) {
                    mOutputFile = null;
                    outputPathText.setText("Not Selected");
                }
            }

            mAdapter.setData(renameOperation);
            updateOperationType();
        }
    }
}
