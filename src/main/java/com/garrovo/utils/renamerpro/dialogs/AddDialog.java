/*
 * Shows a dialog that asks for a folder name and passes it, with the StorageFile given to the
 * constructor, to a callback. It does not create anything itself. onCreate binds the layout's
 * buttons and text field. Cancel only closes the dialog, while create checks the name, calls back
 * and then closes.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;

public class AddDialog extends Dialog {
    /**
     * Implemented by the caller to make the folder. It receives the constructor's StorageFile and
     * the typed name unchanged.
     */
    public interface CreateFolderInterface {
        public void onCreateFolder(StorageFile file, String name);
    }

    private Context mContext;
    private StorageFile mFile;
    private CreateFolderInterface mCallback;

    public AddDialog(Context context, StorageFile file, CreateFolderInterface callback) {
        super(context);
        mContext = context;
        mFile = file;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final Button cancelButton = findViewById(R.id.cancelButton);
        // The create action is bound to the view with id deleteButton in add_dialog.
        final Button createButton = findViewById(R.id.deleteButton);
        final EditText nameText = findViewById(R.id.folderNameText);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String name = nameText.getText().toString();
                // Only an exactly empty name is refused, and the dialog then stays open. A name
                // made of spaces is passed on.
                if (name.isEmpty()) {
                    Toast.makeText(mContext, "Folder name can't be empty", Toast.LENGTH_LONG).show();
                    return;
                }
                // With no callback the button only closes the dialog.
                if (mCallback != null) {
                    mCallback.onCreateFolder(mFile, name);
                }
                dismiss();
            }
        });
    }
}
