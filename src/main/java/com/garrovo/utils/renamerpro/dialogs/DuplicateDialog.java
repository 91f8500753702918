/*
 * Warns that the current settings would give a number of files the same name, and lets the user go
 * on or back out. The count comes from the constructor and is written into both the title and the
 * body text. Confirm calls DuplicateInterface.onConfirm and then closes, while cancel only closes.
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

public class DuplicateDialog extends Dialog {

    private Context mContext;
    private DuplicateInterface mCallback;
    private int mDuplicates;

    public DuplicateDialog(Context context, int duplicates, DuplicateInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        mDuplicates = duplicates;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.duplicate_dialog);

        if (getWindow() != null) {
            // The window fills the screen in both directions.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The animation style is set through the window attributes in onCreate, before the
            // dialog first appears.
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        final Button cancelButton = findViewById(R.id.cancelButton);
        final Button confirmButton = findViewById(R.id.confirmButton);
        TextView infoText = findViewById(R.id.infoText);
        TextView errorTitle = findViewById(R.id.errorTitle);
        // With 4 the title reads "4 Duplicate files detected". %d is formatted in the default
        // locale.
        errorTitle.setText(String.format("%d Duplicate files detected", mDuplicates));

        infoText.setText(String.format("The current configuration will generate %d files with the same name.\n \n", mDuplicates));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a callback, confirm acts like cancel.
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
                dismiss();
            }
        });
    }

    /**
     * Implemented by the caller to go ahead with the operation despite the duplicates.
     */
    public interface DuplicateInterface {
        public void onConfirm();
    }
}
