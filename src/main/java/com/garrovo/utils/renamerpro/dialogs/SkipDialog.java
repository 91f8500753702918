/*
 * Asks whether to skip files that already exist and carry on. The count from the constructor goes
 * into the message. Confirm calls SkipInterface.onConfirm and closes, while cancel only closes.
 * The window setup matches DuplicateDialog: full screen, transparent background and the
 * DialogAnimation style.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.R;

public class SkipDialog extends Dialog {

    private Context mContext;
    private SkipInterface mCallback;
    private int mDuplicates;

    public SkipDialog(Context context, int duplicates, SkipInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        mDuplicates = duplicates;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.skip_dialog);

        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        final Button cancelButton = findViewById(R.id.cancelButton);
        final Button confirmButton = findViewById(R.id.confirmButton);
        TextView infoText = findViewById(R.id.infoText);

        // With 2 the text reads "Some files already exist. Ignore these files and continue? (2
        // files) ".
        infoText.setText(String.format("Some files already exist. Ignore these files and continue? (%d files) ", mDuplicates));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a callback, confirm only closes, just like cancel.
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
                dismiss();
            }
        });
    }

    /**
     * Implemented by the caller to continue while leaving the existing files out.
     */
    public interface SkipInterface {
        public void onConfirm();
    }
}
