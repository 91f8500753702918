/*
 * Shows the regex_dialog layout in a near full-screen window, with one OK button that closes it.
 * It takes no input and calls nothing back.
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrovo.utils.renamerpro.R;

public class RegexDialog extends Dialog {

    private Context mContext;

    public RegexDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.regex_dialog);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A 1080 x 2340 display gives a 1069 x 2223 window, since the casts truncate.
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            getWindow().setLayout((int) (screenWidth * 0.99), (int) (screenHeight * 0.95));
        }
        final Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
