/*
 * A folder picker dialog that browses storage with a FilesAdapter in path mode and a horizontal
 * breadcrumb PathAdapter. It returns the folder open when Save is pressed through PathInterface.
 * The two adapters drive each other: opening a folder in the list sets the breadcrumb, and tapping
 * a crumb moves the list there. Folder details and folder creation are passed to the listener.
 * Progress updates from the list adapter are posted to the main thread.
 */
package com.garrovo.utils.renamerpro.output;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.Utils;
import com.garrovo.utils.renamerpro.browser.FilesAdapter;
import com.garrovo.utils.renamerpro.browser.PathAdapter;
import com.garrovo.utils.renamerpro.browser.StorageFile;

public class PathDialog extends Dialog {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RecyclerView mPathView;
    /**
     * Set on Save from the current folder's path, and used only to reject an empty path.
     */
    private String mFilePath;
    private Button saveButton, cancelButton;
    private ImageView addBtn;

    private PathInterface mListener;
    private FilesAdapter mAdapter;
    private PathAdapter mPathAdapter;
    private ProgressDialog mProgress;
    private Handler mHandler;

    public PathDialog(Context context, PathInterface listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        // Bound to the main looper, so showProgress and dismissProgress can be called from any
        // thread while the dialog work runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posted through the same handler as showProgress, so a dismiss requested after a show runs
     * after it.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                } catch (Exception ex) {
                }
            }
        });

    }

    private void showProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setMessage("Loading..");
                    mProgress.setIndeterminate(true);
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                }

                mProgress.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.path_dialog);
        // The window takes 95% of the screen in each direction, and the int cast truncates.
        // Example: 1080 px wide gives 1026.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);

        getWindow().setLayout(width, height);
        // A transparent window background, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mRecyclerView = findViewById(R.id.recyclerView);

        saveButton = findViewById(R.id.saveButton);
        cancelButton = findViewById(R.id.cancelButton);
        RelativeLayout backBtn = findViewById(R.id.backBtn);
        addBtn = findViewById(R.id.addBtn);

        mAdapter = new FilesAdapter(mContext, FilesAdapter.TYPE_PATH, Utils.TYPE_LIST);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        mAdapter.setCallback(new FilesAdapter.FileInterface() {
            @Override
            public void onFileSelected(StorageFile item) {
                // Scrolls the breadcrumb to its last crumb, which is the folder just opened.
                mPathAdapter.setFile(item);
                mPathView.scrollToPosition(mPathAdapter.getItemCount() - 1);
            }

            // The callbacks left empty here do nothing in this picker, and only details,
            // navigation and progress are handled.
            @Override
            public void onViewImage(StorageFile item) {

            }

            @Override
            public void onDelete(StorageFile item) {

            }

            @Override
            public void onRename(StorageFile item) {

            }

            @Override
            public void onPlayVideo(StorageFile item) {

            }

            @Override
            public void onShowDetails(StorageFile item) {
                // The "more" action on a row goes to the listener, which opens file actions for
                // it.
                if (mListener != null) {
                    mListener.onMorePressed(item);
                }
            }

            @Override
            public void onFileSelectionChanged(int selectedCount) {

            }

            @Override
            public void onPermissionRequest(String root) {

            }

            @Override
            public void onImportFiles() {

            }

            @Override
            public void onStorageAdd() {

            }

            @Override
            public void onSearchResult(String query, boolean done) {

            }

            @Override
            public void onShowProgressDialog(boolean shouldShow) {
                if (shouldShow) {
                    showProgress();
                } else {
                    dismissProgress();
                }
            }
        });

        mPathView = findViewById(R.id.pathView);
        mPathAdapter = new PathAdapter(mContext);
        mPathView.setAdapter(mPathAdapter);
        mPathView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mPathView.setItemAnimator(new DefaultItemAnimator());

        mPathAdapter.setCallback(new PathAdapter.PathInterface() {
            @Override
            public void onFileSelected(StorageFile file) {
                // Tapping a crumb moves the file list to that folder.
                mAdapter.goToFile(file);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PathDialog.this.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save is refused when no folder is open or when its path is null or empty, and
                // the dialog then stays open.
                if (mAdapter.getCurrentFolder() == null) {
                    Toast.makeText(mContext, "Please choose file path.", Toast.LENGTH_SHORT).show();
                    return;
                }

                mFilePath = mAdapter.getCurrentFolder().getPath();

                if (mFilePath == null || mFilePath.isEmpty()) {
                    Toast.makeText(mContext, "Please choose file path.", Toast.LENGTH_SHORT).show();
                } else {
                    // The result is delivered before the dialog closes, so the listener runs while
                    // the dialog still exists.
                    mListener.onFileChosen(mAdapter.getCurrentFolder());
                    PathDialog.this.dismiss();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.onBackPressed();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The current folder is passed as it is, even when it is null.
                    mListener.onCreateFolder(mAdapter.getCurrentFolder());
                }
            }
        });
    }

    /**
     * Goes to the folder that is already open, which reloads its listing, for example after a
     * folder is created or a file action is done.
     */
    public void reloadCurrentFolder() {
        if (mAdapter != null) {
            mAdapter.goToFile(mAdapter.getCurrentFolder());
        }
    }

    /**
     * Implemented by the caller. onFileChosen is called without a null check, so a dialog that can
     * be saved needs a listener.
     */
    public interface PathInterface {
        public void onFileChosen(StorageFile path);

        public void onMorePressed(StorageFile path);

        public void onCreateFolder(StorageFile path);
    }
}
