/*
 * Asks whether to select all files or only those with a typed extension, and passes the choice to
 * SelectSubfilesInterface. The two radio buttons share one listener that enables or dims the
 * extension field. The select button reads the field and the all-files radio, then calls back and
 * closes.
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
import android.widget.RadioButton;

import com.garrovo.utils.renamerpro.R;

public class SelectDialog extends Dialog {
    private Context mContext;
    /**
     * Package-private and assigned in onCreate, so both are null until then.
     */
    RadioButton allBtn, byExtensionBtn;
    private SelectSubfilesInterface mCallback;

    /**
     * Receives null for all files, and otherwise the extension text exactly as typed.
     */
    public interface SelectSubfilesInterface {
        public void onSelectSubfiles(String extension);
    }

    public SelectDialog(Context context, SelectSubfilesInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_subfiles_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final Button cancelButton = findViewById(R.id.cancelButton);
        final Button selectButton = findViewById(R.id.selectButton);
        final EditText extensionText = findViewById(R.id.extensionText);
        allBtn = findViewById(R.id.allFilesBtn);
        byExtensionBtn = findViewById(R.id.byExtensionBtn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String extension = extensionText.getText().toString();
                // The all-files radio wins over any typed text. Otherwise the text is passed even
                // when it is empty, including when neither radio is checked.
                if (allBtn.isChecked()) {
                    extension = null;
                }
                if (mCallback != null) {
                    mCallback.onSelectSubfiles(extension);
                }
                dismiss();
            }
        });
        View.OnClickListener rbListener = new View.OnClickListener() {
            public void onClick(View view) {
                // Switches on the clicked view's id. Only these two radio buttons are given this
                // listener.
                switch (view.getId()) {
                    case R.id.allFilesBtn:
                        extensionText.setEnabled(false);
                        // The field drops to 40% opacity while disabled and returns to full
                        // opacity when by-extension is picked. Its starting state comes from the
                        // layout, not from this code.
                        extensionText.setAlpha(0.4f);
                        break;
                    case R.id.byExtensionBtn:
                        extensionText.setEnabled(true);
                        extensionText.setAlpha(1.0f);
                        break;
                }
            }
        };

        allBtn.setOnClickListener(rbListener);
        byExtensionBtn.setOnClickListener(rbListener);
    }
}
