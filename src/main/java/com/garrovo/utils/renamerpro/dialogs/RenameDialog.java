/*
 * Renames one StorageFile to a name typed by the user. Each click on rename starts a thread that
 * checks the name, looks for a sibling with the same name and calls FileUtils.rename. The result
 * is then posted to the main thread through mHandler, and a ProgressDialog is shown in the
 * meantime. On success the StorageFile's name is updated and RenameInterface.onRename is told
 * before the dialog closes.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.OperationResult;
import com.garrovo.utils.renamerpro.operation.RenameOperation;

import java.util.ArrayList;

public class RenameDialog extends Dialog {
    private Context mContext;
    private StorageFile mFile;
    /**
     * Created in onCreate, so showProgress and dismissProgress must not run before onCreate.
     */
    private Handler mHandler;
    /**
     * Created by the first showProgress and reused on later attempts.
     */
    private ProgressDialog mProgress;
    private RenameInterface mCallback;

    public interface RenameInterface {
        public void onRename(StorageFile file);
    }

    public RenameDialog(Context context, StorageFile file, RenameInterface callback) {
        super(context);
        mContext = context;
        mFile = file;
        mCallback = callback;
    }

    /**
     * Posts the dismissal rather than running it, so the worker thread can call it. Posts run in
     * order, so the dismissal always comes after an earlier showProgress post. Errors while
     * dismissing are swallowed.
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

                }
            }
        });
    }


    /**
     * Posts the show so it works from the worker thread. Exceptions thrown while showing, e.g.
     * once the window is gone, are dropped.
     */
    private void showProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setMessage("Loading..");
                        mProgress.setIndeterminate(true);
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.show();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rename_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Main-looper handler. All view and toast work from the rename thread goes through it.
        mHandler = new Handler(Looper.getMainLooper());

        Button cancelButton = findViewById(R.id.cancelButton);
        // In rename_dialog, the rename button carries the id deleteButton and the name field the
        // id folderNameText.
        final Button renameButton = findViewById(R.id.deleteButton);
        final EditText nameText = findViewById(R.id.folderNameText);

        if (mFile != null) {
            // Prefilled with the current name. If the user leaves it unchanged, the sibling check
            // finds the file itself and reports "File already exists".
            nameText.setText(mFile.getName());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each click starts its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String name = nameText.getText().toString();
                        // Only an exactly empty name is refused, and this happens before any
                        // progress is shown.
                        if (name.isEmpty()) {
                            mHandler.post(new Runnable() {
                                              @Override
                                              public void run() {
                                                  Toast.makeText(mContext, "Name can't be empty", Toast.LENGTH_LONG).show();
                                              }
                                          }
                            );
                            return;
                        }
                        showProgress();
                        StorageFile parent = mFile.getParentFile();
                        // Each entry of the parent's listing is compared with case-sensitive
                        // equals, and a match stops before renaming. A null parent or null listing
                        // skips the check.
                        if (parent != null && parent.getListFilesCount() >= 0) {
                            ArrayList<StorageFile> files = parent.listFiles();
                            if (files != null) {
                                for (StorageFile f : files) {
                                    if (f != null && f.getName() != null && f.getName().equals(name)) {
                                        dismissProgress();
                                        mHandler.post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              Toast.makeText(mContext, "File already exists", Toast.LENGTH_LONG).show();
                                                          }
                                                      }
                                        );
                                        return;
                                    }
                                }
                            }
                        }
                        // Runs on the worker thread. The result is read only inside the posted
                        // runnable.
                        final OperationResult result = FileUtils.rename(mFile, name, mContext);
                        mHandler.post(new Runnable() {
                                          @Override
                                          public void run() {
                                              dismissProgress();
                                              // Only RESULT_SUCCESS counts as success.
                                              // Otherwise the dialog stays open and says so, and
                                              // without a callback the StorageFile keeps its old
                                              // name.
                                              if (result.getValue() == RenameOperation.RESULT_SUCCESS) {
                                                  if (mCallback != null) {
                                                      mFile.setName(name);
                                                      mCallback.onRename(mFile);
                                                      dismiss();
                                                  }
                                              } else {
                                                  Toast.makeText(mContext, "Can't rename file", Toast.LENGTH_LONG).show();
                                              }
                                          }
                                      }
                        );
                    }
                }).start();

            }
        });
    }
}
