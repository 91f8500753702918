/*
 * Asks the user to confirm deleting a list of StorageFile objects and, on confirm, hands the list
 * back through DeleteInterface. The constructor copies the list, and onCreate writes the count
 * into the title and wires the cancel and delete buttons. The deletion itself is left to the
 * callback.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;

import java.util.ArrayList;
import java.util.List;

public class DeleteDialog extends Dialog {
    private Context mContext;
    private List<StorageFile> mFiles;
    private DeleteInterface mCallback;

    public DeleteDialog(Context context, List<StorageFile> files, DeleteInterface callback) {
        super(context);
        // Copied so that later changes to the caller's list don't change the shown count or what
        // reaches onDeleteFiles.
        mFiles = new ArrayList<>(files);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.delete_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final Button cancelButton = findViewById(R.id.cancelButton);
        final Button deleteButton = findViewById(R.id.deleteButton);
        TextView deleteTitle = findViewById(R.id.deleteTitle);

        // One file gives "Delete 1 file?". Zero, or two or more, give the plural, e.g. "Delete 3
        // files?".
        if (mFiles.size() == 1)
            deleteTitle.setText("Delete " + mFiles.size() + " file?");
        else
            deleteTitle.setText("Delete " + mFiles.size() + " files?");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mCallback != null) {
                    // Receives the dialog's own copy, not the caller's list.
                    mCallback.onDeleteFiles(mFiles);
                }
                dismiss();
            }
        });
    }

    public interface DeleteInterface {
        public void onDeleteFiles(List<StorageFile> files);
    }
}
