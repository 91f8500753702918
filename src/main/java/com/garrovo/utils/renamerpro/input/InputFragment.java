/*
 * Runs the file-picking screen: a list or grid of files backed by FilesAdapter, a horizontal
 * breadcrumb of the current path backed by PathAdapter, a selection counter with select-all and
 * clear controls, a text filter, and sort and search dialogs. onCreateView builds the views and,
 * the first time only, the adapters. setAdapterCallbacks then routes adapter events back into this
 * fragment, into the hosting MainActivity and into the InputInterface callback, which is told
 * whether any file is selected. Whenever a new FilesAdapter replaces the old one (reloadAdapter,
 * setListType), it must be set on the RecyclerView and given callbacks again. Progress dialogs and
 * adapter reloads are posted through mHandler onto the main thread.
 */
package com.garrovo.utils.renamerpro.input;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.InputInterface;
import com.garrovo.utils.renamerpro.MainActivity;
import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.Utils;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.FilesAdapter;
import com.garrovo.utils.renamerpro.browser.PathAdapter;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.dialogs.FileActionDialog;
import com.garrovo.utils.renamerpro.dialogs.ImageDialog;
import com.garrovo.utils.renamerpro.dialogs.RenameDialog;
import com.garrovo.utils.renamerpro.dialogs.SortDialog;
import com.garrovo.utils.renamerpro.dialogs.VideoDialog;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;
import com.garrovo.utils.renamerpro.search.SearchDialog;

import java.util.ArrayList;
import java.util.List;

public class InputFragment extends Fragment{
    private RecyclerView mPathView;
    private RecyclerView mRecyclerView;
    private PathAdapter mPathAdapter;
    private FilesAdapter mAdapter;
    /**
     * Holds the most recent details dialog; its dismiss listener reads this field to decide
     * whether the folder must be reloaded.
     */
    private FileActionDialog mFileDialog;
    private SortDialog mSortDialog;
    private SearchDialog mSearchDialog;
    private RenameDialog mRenameDialog;
    // Selection views
    private TextView mSelectedText;
    private ImageView mSelectAllCheckBox;
    private RelativeLayout mSelectedLayout;
    private ListPopupWindow mSelectedFilesPopUp;
    /**
     * Rebuilt each time the popup opens, from the adapter's current selection; row taps remove
     * files from both this list and the files adapter.
     */
    private SelectedFilesListAdapter mPopUpAdapter;
    // reset button
    private ImageView clearBtn;
    private TextView searchResultText;
    private EditText searchText;
    private ImageView searchImage;

    /**
     * Drives the select-all icon. The checkbox toggles it. clear, clearSelection and folder
     * navigation reset it, as does a removal that empties the selection. setListType carries it
     * over to the new adapter.
     */
    private boolean mSelected = false;
    private ProgressDialog mProgress;
    private Handler mHandler;
    /**
     * Starts true and is changed only by reloadAdapter; callers read it through
     * isGlobalSearchEnabled.
     */
    private boolean mGlobalSearchEnabled = true;
    /**
     * The same instance is added in list mode and removed in grid mode, so setListType must reuse
     * this object for removeItemDecoration to find it.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private InputInterface mCallback;

    public InputFragment() {
        // empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_input, container, false);
        mPathView = rootView.findViewById(R.id.pathView);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mSelectedText = rootView.findViewById(R.id.selectedText);
        mSelectAllCheckBox = rootView.findViewById(R.id.selectAllCheckBox);
        mSelectedLayout = rootView.findViewById(R.id.selectedLayout);
        clearBtn = rootView.findViewById(R.id.clearBtn);
        RelativeLayout backToFoldersLayout = rootView.findViewById(R.id.backLayout);
        searchText = rootView.findViewById(R.id.searchText);
        searchResultText = rootView.findViewById(R.id.noSearchResult);
        searchImage = rootView.findViewById(R.id.searchImage);
        // Bound to the main looper, so runnables posted from any thread touch views on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        // When the view is re-created, the adapter kept in the field is reused. The count label
        // and checkbox icon are then restored from it instead of starting at zero.
        if (mAdapter == null) {
            mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, Utils.TYPE_LIST);
        } else {
            mSelectedText.setText("Selected: " + mAdapter.getSelectedFiles().size());
            if (mSelected) {
                mSelectAllCheckBox.setImageResource(R.drawable.ic_checked);
            } else {
                mSelectAllCheckBox.setImageResource(R.drawable.ic_unchecked);
            }
        }
        mRecyclerView.setAdapter(mAdapter);
        // A new decoration is made on every view creation; only list layouts get the divider, and
        // grid layouts have it removed.
        itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        if(mAdapter.getListType() == Utils.TYPE_LIST) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(itemDecoration);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity() , Utils.NUM_COLUMNS));
            mRecyclerView.removeItemDecoration(itemDecoration);
        }

        // The breadcrumb adapter is kept across view re-creation in the same way as the files
        // adapter.
        if (mPathAdapter == null) {
            mPathAdapter = new PathAdapter(getActivity());
        }
        mPathView.setAdapter(mPathAdapter);
        mPathView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mPathView.setItemAnimator(new DefaultItemAnimator());
        // Must run after both adapters exist, since it sets callbacks on mAdapter and
        // mPathAdapter.
        setAdapterCallbacks();
        View.OnClickListener onSelectAll = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the adapter reports itself blocked, taps change neither the icon nor the
                // selection.
                if (mAdapter == null || mAdapter.isBlocked()) {
                    return;
                }
                // Example: from unchecked, a tap sets mSelected to true, shows the checked icon
                // and calls selectAll(true). In an empty folder nothing is selected, so the
                // callback still hears false.
                mSelected = !mSelected;
                if (mSelected) {
                    mSelectAllCheckBox.setImageResource(R.drawable.ic_checked);
                } else {
                    mSelectAllCheckBox.setImageResource(R.drawable.ic_unchecked);
                }
                mAdapter.selectAll(mSelected);
                if(mCallback == null) {
                    return;
                }
                // The callback reflects the real selection size after selectAll, not the toggle
                // state.
                if(mAdapter.getSelectedFiles().size() != 0) {
                    mCallback.onInputSelected(true);
                } else {
                    mCallback.onInputSelected(false);
                }
            }
        };
        mSelectAllCheckBox.setOnClickListener(onSelectAll);

        mSelectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedFilesPopup(v);
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter == null || mAdapter.isBlocked()) {
                    return;
                }
                mAdapter.clearSelection();
                mSelected = false;
                mSelectAllCheckBox.setImageResource(R.drawable.ic_unchecked);
                if(mCallback != null) {
                    mCallback.onInputSelected(false);
                }
            }
        });

        // Delegates to the adapter's back navigation; the boolean it returns is ignored here.
        backToFoldersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAdapter != null) {
                    mAdapter.onBackPressed();
                }
            }
        });

        // Init sort dialog
        if (mSortDialog == null) {
            // Built once per fragment instance. A chosen sort is applied to the input list, passed
            // to MainActivity for the output files, and saved in settings. The cast requires the
            // host activity to be a MainActivity.
            mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
                @Override
                public void onSettingsChanged(int type, int order) {
                    mAdapter.sort(type, order);
                    MainActivity activity = (MainActivity) getActivity();
                    if(activity != null) {
                        activity.sortOutputFiles(type, order);
                    }
                    SettingsUtils.setSortOrder(getActivity(), order);
                    SettingsUtils.setSortType(getActivity(), type);
                }
            });
        }

        if(mSearchDialog == null) {
            // Choosing one search result moves the list to that file's parent folder; choosing
            // several adds them to the current selection.
            mSearchDialog = new SearchDialog(getActivity(), new SearchDialog.SearchDialogInterface() {
                @Override
                public void onSearchFiles(StorageFile file) {
                    if(mAdapter != null) {
                        mAdapter.goToFile(file.getParentFile());
                    }
                }

                @Override
                public void onSelectFiles(List<StorageFile> files) {
                    if (mAdapter != null) {
                        mAdapter.addSelectedFilesFromSearch(files);
                    }
                    // Example: 501 files shows the long toast, while exactly 500 shows none.
                    if (files.size() > 500) {
                        Toast.makeText(getContext(), "Selecting files..", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        // Each change filters the listing through mAdapter.search. The icon switches between
        // search and remove, so the same image also acts as the clear button.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                if (string.isEmpty()) {
                    searchImage.setImageResource(R.drawable.ic_search_black);
                } else {
                    searchImage.setImageResource(R.drawable.ic_remove);
                }
                if(mAdapter != null) {
                    mAdapter.search(string);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty box the tap focuses it. Otherwise it empties the text, which fires
                // onTextChanged with "" and so restores the search icon and resets the filter.
                if (searchText.getText().toString().isEmpty()) {
                    searchText.requestFocus();
                } else {
                    searchText.setText("");
                }
            }
        });
        return rootView;
    }

    /**
     * Replaces the files adapter with a new one, optionally preselecting shared files and then
     * applying a saved bundle. Before onCreateView sets mHandler, the call does nothing at all.
     */
    public void reloadAdapter(final Bundle instance, final ArrayList<StorageFile> sharedFiles) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs later on the main thread, when the fragment may no longer
                    // be attached, so it only rebuilds the adapter while an activity is present. The
                    // list type in use stays.
                    if(getActivity() != null && isAdded()) {
                        mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, getListType());
                        setAdapterCallbacks();
                        mRecyclerView.setAdapter(mAdapter);
                        // Shared files are applied before restoreState, so any selection stored in
                        // the bundle is set after them.
                        if (sharedFiles != null && !sharedFiles.isEmpty()) {
                            mAdapter.setSelectedFiles(sharedFiles);
                            showSelectedAnimation();
                        }
                        if (instance != null) restoreState(instance);
                    }
                }
            });
            // The storage scan runs right away on the calling thread, not inside the posted
            // runnable. Global search is enabled only when at least one storage root has type
            // FILE_TYPE_FILE_ROOT.
            // Nothing here runs until onCreateView has created mHandler.
            boolean hasStorage = false;
            for (StorageFile file : FileUtils.getStorageRoots()) {
                if (file.getType() == StorageFile.FILE_TYPE_FILE_ROOT) {
                    hasStorage = true;
                    break;
                }
            }
            mGlobalSearchEnabled = hasStorage;
        }
    }

    /**
     * Pulses the selection counter: it grows to 1.3 times its size over 250 ms, then shrinks back
     * over another 250 ms.
     */
    private void showSelectedAnimation() {
        mSelectedLayout.animate().scaleX(1.3f).scaleY(1.3f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                mSelectedLayout.animate().scaleX(1f).scaleY(1f).setDuration(250);
            }
        });
    }

    /**
     * Reads a StorageFile under INSTANCE_CURRENT_FOLDER and a list under INSTANCE_SELECTED_FILES;
     * a missing key gives null and that step is skipped. It navigates first, then selects, then
     * re-sends any text in the search box to the adapter.
     */
    public void restoreState(Bundle instance) {
        if (mAdapter == null) {
            return;
        }
        StorageFile file = (StorageFile) instance.getSerializable(Utils.INSTANCE_CURRENT_FOLDER);
        if (file != null) {
            mAdapter.goToFile(file);
        }
        ArrayList<StorageFile> selectedFiles = (ArrayList<StorageFile>) instance
                .getSerializable(Utils.INSTANCE_SELECTED_FILES);
        if (selectedFiles != null) {
            mAdapter.setSelectedFiles(selectedFiles);
        }
        // The search box keeps its text when the adapter is replaced, so the query is passed to
        // the current adapter again here.
        if (searchText != null) {
            if (searchText.getText() != null && !searchText.getText().toString().isEmpty()) {
                mAdapter.search(searchText.getText().toString());
            }
        }
    }

    /**
     * Returns true when the press was consumed. An open selection popup closes first; otherwise
     * the adapter decides. With no adapter it returns false, leaving the press to the host.
     */
    public boolean onBackPressed() {
        if (mSelectedFilesPopUp != null && mSelectedFilesPopUp.isShowing()) {
            mSelectedFilesPopUp.dismiss();
            return true;
        } else {
            if (mAdapter != null) {
                return mAdapter.onBackPressed();
            } else {
                return false;
            }

        }
    }

    /**
     * Returns the adapter's own selection list as given by getSelectedFiles, or null before any
     * adapter exists.
     */
    public List<StorageFile> getInputFiles() {
        if (mAdapter != null) {
            return mAdapter.getSelectedFiles();
        }
        return null;
    }

    public void setCallback(InputInterface callback) {
        mCallback = callback;
    }

    /**
     * Same as clearSelection, but also reloads the current folder by navigating to it again. The
     * callback gets the size read after clearing.
     */
    public void clear() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
            if(mCallback != null) {
                mCallback.onInputSelected(mAdapter.getSelectedFiles().size() != 0);
            }
            mAdapter.goToFile(mAdapter.getCurrentFolder());
        }
        mSelected = false;
        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setImageResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * Empties the selection, tells the callback, and resets the select-all flag and icon without
     * reloading the folder.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.clearSelection();
            if (mCallback != null) {
                mCallback.onInputSelected(mAdapter.getSelectedFiles().size() != 0);
            }
        }
        mSelected = false;
        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setImageResource(R.drawable.ic_unchecked);
        }
    }

    /**
     * Reloads by asking the adapter to go to the folder it is already showing.
     */
    public void reloadCurrentFolder() {
        if(mAdapter != null) {
            mAdapter.goToFile(mAdapter.getCurrentFolder());
        }
    }

    /**
     * False when no adapter exists; otherwise the adapter decides.
     */
    public boolean shouldRefreshAdapterFiles() {
        return mAdapter != null && mAdapter.shouldRefreshFiles();
    }

    public void setShowHidden(boolean show) {
        if (mAdapter != null) {
            mAdapter.setShowHidden(show);
        }
    }

    /**
     * Sorts the current list immediately with the given type and order.
     */
    public void setSortTypeAndOrder(int type, int order) {
        if (mAdapter != null) {
            mAdapter.sort(type, order);
        }
        // This replaces the dialog built in onCreateView. Like that one, it also sorts the output
        // files and saves the settings.
        mSortDialog = new SortDialog(getActivity(), new SortDialog.SortDialogInterface() {
            @Override
            public void onSettingsChanged(int type, int order) {
                mAdapter.sort(type, order);
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null) {
                    activity.sortOutputFiles(type, order);
                }
                SettingsUtils.setSortOrder(getActivity(), order);
                SettingsUtils.setSortType(getActivity(), type);
            }
        });
    }

    public void setSelectionType(int type) {
        if(mAdapter != null) {
            mAdapter.setSelectionType(type);
        }
    }

    public StorageFile getCurrentFolder() {
        if (mAdapter == null) return null;
        else return mAdapter.getCurrentFolder();
    }

    /**
     * Uses mSelectedText directly, so it requires onCreateView to have run. Example: removing the
     * only selected file tells the callback false, resets mSelected and shows "Selected: 0".
     */
    public void removeSelectedFile(StorageFile file) {
        if(mAdapter != null) {
            mAdapter.removeSelectedFile(file);
            // The callback is told of every change, and mSelected is reset only when the selection
            // becomes empty. The count label updates every time.
            if(mCallback != null) {
                mCallback.onInputSelected(!mAdapter.getSelectedFiles().isEmpty());
            }
            if(mAdapter.getSelectedFiles().isEmpty()) {
                mSelected = false;
            }
            mSelectedText.setText("Selected: " + mAdapter.getSelectedFiles().size());
        }
    }

    public void setInputFiles(List<StorageFile> selectedFiles) {
        if (mAdapter != null) {
            mAdapter.setSelectedFiles(selectedFiles);
        }
    }

    public void setFontSize(int size) {
        if (mAdapter != null) {
            mAdapter.setFontSize(size);
        }
    }

    /**
     * notifyDataSetChanged makes visible rows bind again at the new thumbnail size.
     */
    public void setThumbnailSize(int size) {
        if(mAdapter != null) {
            mAdapter.setThumbnailSize(size);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new popup on each call, anchored to the tapped view and three quarters of
     * Utils.WINDOW_WIDTH wide. Example: 1080 * 3 / 4 = 810 in integer arithmetic.
     */
    private void showSelectedFilesPopup(View v) {
        if (mAdapter == null || mAdapter.isBlocked()) {
            return;
        }
        // With nothing selected, a short toast is shown and no popup is created.
        if (mAdapter.getSelectedFiles().isEmpty()) {
            Toast.makeText(getActivity(), "0 files selected", Toast.LENGTH_SHORT).show();
            return;
        }
        mSelectedFilesPopUp = new ListPopupWindow(getActivity());
        mSelectedFilesPopUp.setWidth(Utils.WINDOW_WIDTH * 3 / 4);
        mSelectedFilesPopUp.setAnchorView(v);
        mPopUpAdapter = new SelectedFilesListAdapter(getActivity(), mAdapter.getSelectedFiles());
        mSelectedFilesPopUp.setAdapter(mPopUpAdapter);
        mSelectedFilesPopUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Removes the tapped file from the adapter's selection and from the popup list;
                // the popup closes once the selection is empty.
                StorageFile file = mPopUpAdapter.getItem(i);
                removeSelectedFile(file);
                mPopUpAdapter.removeItem(file);
                if(mAdapter.getSelectedFiles().isEmpty()) {
                    mSelectedFilesPopUp.dismiss();
                }
            }
        });
        mSelectedFilesPopUp.show();
    }

    /**
     * Shows the message only for a failed search with a non-empty query. Example: a failed "abc"
     * shows No search results for "abc". A success or an empty query hides it.
     */
    private void updateSearchResult(String searchQuery, boolean isSuccess) {
        if (isSuccess) {
            searchResultText.setVisibility(View.GONE);
        } else if (searchQuery != null && !searchQuery.isEmpty()) {
            searchResultText.setText(String.format("No search results for \"%s\".", searchQuery));
            searchResultText.setVisibility(View.VISIBLE);
        } else {
            searchResultText.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called again after every new FilesAdapter, since the callbacks are held by the
     * adapter instance. The breadcrumb callback reads the mAdapter field when tapped, so it always
     * drives the current adapter.
     */
    public void setAdapterCallbacks() {
        mAdapter.setCallback(new FilesAdapter.FileInterface() {
            @Override
            public void onDelete(StorageFile file) {
                // Deletion is passed to MainActivity as a one-element list; when the fragment is
                // detached, nothing happens.
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null) {
                    List<StorageFile> files = new ArrayList<>();
                    files.add(file);
                    activity.deleteFiles(files);
                }
            }

            @Override
            public void onFileSelected(StorageFile file) {
                // Called when the adapter moves to a folder. The breadcrumb is updated and
                // scrolled to its last crumb, and select-all is reset. The no-results label is
                // then updated from whether the new listing is empty under the current query.
                mPathAdapter.setFile(file);
                mPathView.scrollToPosition(mPathAdapter.getItemCount() - 1);
                mSelected = false;
                if (mSelectAllCheckBox != null) {
                    mSelectAllCheckBox.setImageResource(R.drawable.ic_unchecked);
                }
                if (mAdapter != null) {
                    updateSearchResult(searchText.getText().toString(), !mAdapter.getData().isEmpty());
                }
            }

            @Override
            public void onFileSelectionChanged(int size) {
                // The label shows the count the adapter reports, and the callback hears whether
                // that count is non-zero.
                mSelectedText.setText("Selected: " + size);
                if (mCallback != null) {
                    if (size != 0) {
                        mCallback.onInputSelected(true);
                    } else {
                        mCallback.onInputSelected(false);
                    }
                }
            }

            @Override
            public void onImportFiles() {
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null) {
                    activity.onImportFiles();
                }
            }

            @Override
            public void onPermissionRequest(String path) {
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null) {
                    activity.requestSdCardPermission(path);
                }
            }

            @Override
            public void onPlayVideo(StorageFile file) {
                VideoDialog videoDialog = new VideoDialog(getActivity(), file);
                videoDialog.show();
            }

            @Override
            public void onRename(StorageFile file) {
                // Once a rename completes, the selection is cleared and the current folder is
                // listed again.
                mRenameDialog = new RenameDialog(getActivity(), file, new RenameDialog.RenameInterface() {
                    @Override
                    public void onRename(StorageFile file) {
                        clearSelection();
                        reloadCurrentFolder();
                    }
                });
                mRenameDialog.show();
            }

            @Override
            public void onSearchResult(String query, boolean isSuccess) {
                updateSearchResult(query, isSuccess);
            }

            @Override
            public void onShowDetails(final StorageFile file) {
                // The details dialog asks MainActivity about SD card permission for this file; it
                // gets false when the fragment is detached.
                mFileDialog = new FileActionDialog(getActivity(), file,
                        new FileActionDialog.SdCardPermissionInterface() {
                            @Override
                            public boolean onCheckSdCardPermission() {
                                MainActivity activity = (MainActivity) getActivity();
                                if(activity != null) {
                                    return activity.checkSdCardPermission(file);
                                } else {
                                    return false;
                                }
                            }
                        });
                mFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The folder is reloaded on dismiss only if the dialog reports that a
                        // refresh is needed.
                        if(mFileDialog != null && mFileDialog.shouldRefresh()) {
                            reloadCurrentFolder();
                        }
                    }
                });
                mFileDialog.show();
            }

            @Override
            public void onShowProgressDialog(boolean show) {
                // Both branches post to mHandler, so the adapter may request them from any thread.
                if(show) { showProgress(); }
                else { dismissProgress(); }
            }

            @Override
            public void onStorageAdd() {
                MainActivity activity = (MainActivity) getActivity();
                if(activity != null) {
                    activity.onStorageAdd();
                }
            }

            @Override
            public void onViewImage(StorageFile file) {
                new ImageDialog(getActivity(), file).show();
            }
        });

        // A crumb tap moves the files list to that folder.
        mPathAdapter.setCallback(new PathAdapter.PathInterface() {
            @Override
            public void onFileSelected(StorageFile file) {
                mAdapter.goToFile(file);
            }
        });
    }

    /**
     * Posted to the main thread; any exception thrown while dismissing is dropped.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                } catch (Exception e) {
                    // Do nothing here
                }
            }
        });
    }

    /**
     * One ProgressDialog is created lazily and then reused. It cannot be cancelled by the user, so
     * it closes only through dismissProgress.
     */
    private void showProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(getActivity());
                    mProgress.setMessage("Loading..");
                    mProgress.setIndeterminate(true);
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                }
                mProgress.show();
            }
        });
    }

    /**
     * Does nothing without an adapter, while it is blocked, or when the type is unchanged.
     * Otherwise it swaps the layout manager and divider, then builds a new adapter that keeps the
     * selection, folder, sort, select-all flag and filter.
     */
    public void setListType(int type) {
        if (mAdapter != null) {
            if (mAdapter.isBlocked()) {
                return;
            }

            if (mAdapter.getListType() == type) {
                return;
            }

            if (type == Utils.TYPE_LIST) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mRecyclerView.addItemDecoration(itemDecoration);
            } else {
                mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity() , Utils.NUM_COLUMNS));
                mRecyclerView.removeItemDecoration(itemDecoration);
            }
            if(mAdapter != null) {
                // The selection is copied before clear() runs, because clear empties the adapter's
                // selection.
                List<StorageFile> inputFiles = new ArrayList<>();
                inputFiles.addAll(mAdapter.getSelectedFiles());
                StorageFile currentFolder = mAdapter.getCurrentFolder();
                // clear() resets mSelected, so its value is saved here and restored afterwards.
                boolean isSelected = mSelected;
                int sortType = mAdapter.getSortType();
                int sortOrder = mAdapter.getSortOrder();
                clear();
                // With a known folder, the new adapter gets the old sort type and order and opens
                // that folder. Without one, the plain constructor is used and the old sort is not
                // passed on.
                if(currentFolder != null) {
                    mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, type, sortType, sortOrder);
                    mRecyclerView.setAdapter(mAdapter);
                    setAdapterCallbacks();
                    mAdapter.goToFile(currentFolder);
                } else {
                    mAdapter = new FilesAdapter(getActivity(), FilesAdapter.TYPE_SELECT, type);
                    mRecyclerView.setAdapter(mAdapter);
                    setAdapterCallbacks();
                }
                mAdapter.setSelectedFiles(inputFiles);
                mSelected = isSelected;
                if (searchText != null) {
                    if (searchText.getText() != null && !searchText.getText().toString().isEmpty()) {
                        mAdapter.search(searchText.getText().toString());
                    }
                }
                if(mSelected) {
                    mSelectAllCheckBox.setImageResource(R.drawable.ic_checked);
                } else {
                    mSelectAllCheckBox.setImageResource(R.drawable.ic_unchecked);
                }
            }
        }
    }

    /**
     * Defaults to TYPE_LIST until an adapter exists.
     */
    public int getListType() {
        return mAdapter == null ? Utils.TYPE_LIST : mAdapter.getListType();
    }

    public boolean isGlobalSearchEnabled() {
        return mGlobalSearchEnabled;
    }

    /**
     * Opens the dialog only if it exists and is not already showing, so it does nothing before
     * onCreateView.
     */
    public void showSearchDialog() {
        if (mSearchDialog != null) {
            if (!mSearchDialog.isShowing()) mSearchDialog.show();
        }
    }

    /**
     * Like showSearchDialog, but for the sort dialog; setSortTypeAndOrder may have replaced that
     * dialog.
     */
    public void showSortDialog() {
        if (mSortDialog != null) {
            if (!mSortDialog.isShowing()) mSortDialog.show();
        }
    }
}
