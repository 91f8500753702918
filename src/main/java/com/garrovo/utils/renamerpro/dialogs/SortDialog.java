/*
 * Shows a radio choice of sort key and sort order, with the stored choice checked when the dialog
 * starts. On Select it turns each group's checked position into a 1-based value and passes both
 * values to SortDialogInterface, then closes. Cancel closes without calling back. The button
 * arrays are filled in onCreate, and onStart indexes them, so it relies on Dialog running onCreate
 * before onStart during show().
 */
package com.garrovo.utils.renamerpro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;

/**
 * Lets the user pick a sort key (1 name, 2 date, 3 size, 4 extension) and an order (1 ascending,
 * 2 descending), and hands both to SortDialogInterface.
 */
public class SortDialog extends Dialog {
    public interface SortDialogInterface {
        /**
         * type is 1 to 4 and order is 1 or 2, each equal to the checked button's array index plus
         * one.
         */
        public void onSettingsChanged(int type, int order);
    }

    private Context mContext;
    private SortDialogInterface mCallback;
    private RadioButton[] mTypeButtons;
    private RadioButton[] mOrderButtons;

    public SortDialog(Context context, SortDialogInterface callback) {
        super(context);
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sort_dialog);
        // Replaces the window's default background with a transparent one, so only what the layout
        // draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Index + 1 is the value the adapters sort by.
        mTypeButtons = new RadioButton[]{findViewById(R.id.nameBtn), findViewById(R.id.dateBtn),
                findViewById(R.id.sizeBtn), findViewById(R.id.extensionBtn)};
        mOrderButtons = new RadioButton[]{findViewById(R.id.ascendingBtn), findViewById(R.id.descendingBtn)};

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no callback the choice is dropped, but the dialog still closes.
                if (mCallback != null) {
                    mCallback.onSettingsChanged(checkedValue(mTypeButtons), checkedValue(mOrderButtons));
                }
                dismiss();
            }
        });
    }

    /**
     * Opens on the stored choice every time the dialog is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Subtracting one turns the stored value into an array index: a stored type of 3 checks
        // sizeBtn. Stored values must stay within 1..4 for type and 1..2 for order to fall inside
        // the arrays.
        mTypeButtons[SettingsUtils.getSortType(mContext) - 1].setChecked(true);
        mOrderButtons[SettingsUtils.getSortOrder(mContext) - 1].setChecked(true);
    }

    /**
     * Returns the 1-based position of the first checked button in the group. For example,
     * descendingBtn checked gives 2.
     */
    private int checkedValue(RadioButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isChecked()) {
                return i + 1;
            }
        }
        // If no button is checked, 2 is returned for either group, which means date for the type
        // group and descending for the order group.
        return 2;
    }
}
