/*
 * Shows a dialog where the user picks one kind of rename unit from a spinner, fills in that kind's
 * settings panel, and gets back a configured BaseUnit. onCreate binds every view and wires the
 * listeners. Choosing a spinner item calls updateViewForType, which shows the matching panel and
 * hides the rest. Select calls buildUnit, which reads and checks the visible panel's controls; on
 * success the callback receives the new unit and the position given to the constructor. The view
 * fields are assigned only in onCreate, so updateViewForType, buildUnit and updateDatePreview
 * depend on it having run first.
 */
package com.garrovo.utils.renamerpro.operation.format;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.date.DateUnitAdapter;
import com.garrovo.utils.renamerpro.date.DateUnitDialog;
import com.garrovo.utils.renamerpro.operation.helpers.AudioHelper;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddAudioUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddDateUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddExifUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddIndexUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddRandomUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddSizeUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddTextUnit;
import com.garrovo.utils.renamerpro.operation.units.format.OriginalNameUnit;
import com.garrovo.utils.renamerpro.operation.units.format.ParentNameUnit;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Keeps the context, the callback and the insertion position passed in at construction. All child
 * views are looked up and wired in onCreate, not in the constructor.
 */
public class AddFormatUnitDialog extends Dialog {
    /**
     * Used for the adapters, the toasts and the nested date-slot dialog.
     */
    private Context mContext;

    /**
     * Called only from the Select button, and only after buildUnit returns a non-null unit.
     */
    private FormatUnitDialogInterface mCallback;
    /**
     * The position argument is the constructor value, handed back unchanged.
     */
    public interface FormatUnitDialogInterface {
        void onUnitAdded(BaseUnit unit, int position);
    }

    /**
     * The dialog never reads or alters this value; it only carries it through to the callback.
     */
    private int mPosition;

    /**
     * Only stores its arguments; no view exists yet, so any view work belongs in onCreate.
     */
    public AddFormatUnitDialog(Context context, int position,
            FormatUnitDialogInterface callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        this.mPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view has to be set before any findViewById below, or those lookups find
        // nothing.
        setContentView(R.layout.format_add_unit_dialog);
        // Clears the window's own background so only the layout's drawing shows behind the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mUnitSpinner = findViewById(R.id.unitSpinner);
        // One default-constructed instance per kind, used only for the spinner rows and for
        // getType(). Select builds a fresh unit in buildUnit, so these instances are never handed
        // out. Their order here is the spinner order, and the first entry is selected at start.
        BaseUnit[] availableUnits = {
                new AddTextUnit(),
                new OriginalNameUnit(),
                new ParentNameUnit(),
                new AddIndexUnit(),
                new AddDateUnit(),
                new AddExifUnit(),
                new AddAudioUnit(),
                new AddRandomUnit(),
                new AddSizeUnit()};
        mUnitSpinnerAdapter = new UnitSpinnerAdapter(mContext, availableUnits);
        // Spinner position i maps to adapter item i. That item's type picks the panel to show.
        mUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BaseUnit selectedUnit = mUnitSpinnerAdapter.getItem(position);
                updateViewForType(selectedUnit.getType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mUnitSpinner.setAdapter(mUnitSpinnerAdapter);

        // Closes the dialog without calling the callback.
        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the spinner's current item rather than relying on the last selection
                // event, so the unit built always matches what the spinner shows.
                BaseUnit selectedUnit =
                        mUnitSpinnerAdapter.getItem(mUnitSpinner.getSelectedItemPosition());
                int unitType = selectedUnit.getType();
                // A null result means buildUnit rejected the input and has already shown a toast.
                // The dialog stays open so the user can correct it.
                final BaseUnit unit = buildUnit(unitType);
                if (unit != null) {
                    // The callback runs before dismiss, so the receiver gets the unit while the
                    // dialog is still showing.
                    mCallback.onUnitAdded(unit, mPosition);
                    dismiss();
                }
            }
        });

        originalNameLayout = findViewById(R.id.originalNameLayout);

        parentNameLayout = findViewById(R.id.parentNameLayout);

        // Text Layout
        textLayout = findViewById(R.id.textLayout);
        textText = findViewById(R.id.textText);

        // Indexing Layout
        indexingLayout = findViewById(R.id.indexLayout);
        startText = findViewById(R.id.startText);
        startIncreaseBtn = findViewById(R.id.startIncreaseButton);
        startDecreaseBtn = findViewById(R.id.startDecreaseButton);
        zeroPaddingText = findViewById(R.id.paddingText);
        zeroPaddingIncreaseBtn = findViewById(R.id.paddingIncreaseButton);
        zeroPaddingDecreaseBtn = findViewById(R.id.paddingDecreaseButton);
        stepText = findViewById(R.id.stepText);
        stepIncreaseBtn = findViewById(R.id.stepIncreaseButton);
        stepDecreaseBtn = findViewById(R.id.stepDecreaseButton);

        // One listener serves both the index buttons and the random-length buttons. It is bound
        // further down, and the view fields it reads are assigned later in onCreate, before any
        // click can arrive.
        View.OnClickListener counterButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five counters are parsed and written back on every click, whichever button
                // was pressed. An index field the user left empty or unreadable counts as 1, as
                // the layout starts it.
                int start = 1, zeroPadding = 1, step = 1;
                try {
                    start = Integer.valueOf(startText.getText().toString());
                } catch (NumberFormatException e) {
                }
                try {
                    zeroPadding = Integer.valueOf(zeroPaddingText.getText().toString());
                } catch (NumberFormatException e) {
                }
                try {
                    step = Integer.valueOf(stepText.getText().toString());
                } catch (NumberFormatException e) {
                }
                // The random length fields have no fallback, so every click, including clicks on
                // index buttons, depends on both fields holding integer text.
                int min = Integer.valueOf(randomMinText.getText().toString());
                int max = Integer.valueOf(randomMaxText.getText().toString());
                // Bounds kept here: start stays at or above 0, padding and step at or above 1, min
                // at or above 1, and max at or above min. For example, with min 5 and max 5,
                // pressing min+ gives min 6 and drags max to 6. Pressing max- at max 5 and min 5
                // changes nothing.
                switch (view.getId()) {
                    case R.id.startIncreaseButton:
                        start++;
                        break;
                    case R.id.startDecreaseButton:
                        if (start > 0) {
                            start--;
                        }
                        break;
                    case R.id.paddingIncreaseButton:
                        zeroPadding++;
                        break;
                    case R.id.paddingDecreaseButton:
                        if (zeroPadding > 1) {
                            zeroPadding--;
                        }
                        break;
                    case R.id.stepIncreaseButton:
                        step++;
                        break;
                    case R.id.stepDecreaseButton:
                        if (step > 1) {
                            step--;
                        }
                        break;
                    case R.id.minLengthIncreaseButton:
                        min++;
                        if (max < min) {
                            max = min;
                        }
                        break;
                    case R.id.minLengthDecreaseButton:
                        if (min > 1) {
                            min--;
                        }
                        break;
                    case R.id.maxLengthIncreaseButton:
                        max++;
                        break;
                    case R.id.maxLengthDecreaseButton:
                        if (max > min) {
                            max--;
                        }
                        break;
                }
                // All five fields are written back, even those the click didn't change. So an
                // empty start field becomes "1" after any counter click, or "2" if the click was
                // start+.
                startText.setText(String.valueOf(start));
                zeroPaddingText.setText(String.valueOf(zeroPadding));
                stepText.setText(String.valueOf(step));
                randomMinText.setText(String.valueOf(min));
                randomMaxText.setText(String.valueOf(max));
            }
        };
        // Binds the shared listener to all six index buttons. The random panel's four buttons are
        // bound to it further down.
        startIncreaseBtn.setOnClickListener(counterButtonListener);
        startDecreaseBtn.setOnClickListener(counterButtonListener);
        zeroPaddingIncreaseBtn.setOnClickListener(counterButtonListener);
        zeroPaddingDecreaseBtn.setOnClickListener(counterButtonListener);
        stepIncreaseBtn.setOnClickListener(counterButtonListener);
        stepDecreaseBtn.setOnClickListener(counterButtonListener);

        // Date Layout
        dateLayout = findViewById(R.id.dateLayout);
        // The preview text is recomputed from the adapter and separator by updateDatePreview.
        dateFormatPreviewText = findViewById(R.id.dateFormatPreviewText);
        dateSeparatorText = findViewById(R.id.dateSeparatorText);
        mDateRecyclerView = findViewById(R.id.dateRecyclerView);
        // Creates the adapter only when none is held, so an existing adapter keeps its slot
        // choices.
        if (mDateAdapter == null) {
            mDateAdapter = new DateUnitAdapter(mContext, new DateUnitAdapter.DateFormatInterface() {
                @Override
                public void onSlotSelected(final int position) {
                    // Opens a picker preloaded with the slot's current unit. The final position
                    // captured here is the slot that receives the pick.
                    mDateDialog = new DateUnitDialog(
                            mContext,
                            mDateAdapter.getUnitForSlot(position),
                            new DateUnitDialog.DateUnitInterface() {
                                @Override
                                public void onUnitSelected(String unit) {
                                    // After storing the picked unit, the preview is refreshed to
                                    // show it.
                                    if (mDateAdapter != null) {
                                        mDateAdapter.setUnitForSlot(unit, position);
                                        updateDatePreview();
                                    }
                                }
                            });
                    mDateDialog.show();
                }
            });
        }
        mDateRecyclerView.setAdapter(mDateAdapter);
        // Lays the date slots out in a seven-column grid.
        mDateRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 7));
        mDateRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dateSeparatorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (mDateAdapter != null) {
                    // Pushes each separator edit into the adapter, then refreshes the preview.
                    // onTextChanged already sees the new text, so the preview reflects it
                    // immediately.
                    mDateAdapter.setSeparator(charSequence.toString());
                }
                updateDatePreview();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Fills the preview once at start, before any slot or separator edit.
        updateDatePreview();

        // EXIF Layout
        exifLayout = findViewById(R.id.exifLayout);
        exifSpinner = findViewById(R.id.exifSpinner);
        // Spinner entries come from AddExifUnit.EXIF_ATTRS, shown with the spinner item layouts
        // the audio spinner reuses.
        exifAdapter = new ArrayAdapter<>(
                mContext, R.layout.exif_spinner_item, AddExifUnit.EXIF_ATTRS);
        exifAdapter.setDropDownViewResource(R.layout.exif_spinner_dropdown_item);
        exifSpinner.setAdapter(exifAdapter);
        exifCustomKeyText = findViewById(R.id.customExifKeyText);
        exifSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = exifAdapter.getItem(i);
                // Must match the entry text exactly. buildUnit tests the same literal, so renaming
                // the entry means changing both places.
                if (selectedItem.equals("Custom Key")) {
                    exifCustomKeyText.setVisibility(View.VISIBLE);
                } else {
                    exifCustomKeyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Audio Layout
        audioLayout = findViewById(R.id.audioLayout);
        audioSpinner = findViewById(R.id.audioSpinner);
        audioAdapter = new ArrayAdapter<>(
                mContext, R.layout.exif_spinner_item, AudioHelper.AUDIO_ATTRS);
        audioAdapter.setDropDownViewResource(R.layout.exif_spinner_dropdown_item);
        audioSpinner.setAdapter(audioAdapter);
        audioCustomKeyText = findViewById(R.id.customAudioKeyText);
        audioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItem = audioAdapter.getItem(i);
                // Same "Custom Key" literal as in buildUnit's audio case; the free-text field
                // shows only while that entry is chosen.
                if (selectedItem.equals("Custom Key")) {
                    audioCustomKeyText.setVisibility(View.VISIBLE);
                } else {
                    audioCustomKeyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Random Layout
        randomLayout = findViewById(R.id.randomLayout);
        randomMinText = findViewById(R.id.minLengthText);
        randomMaxText = findViewById(R.id.maxLengthText);
        randomMinDecreaseBtn = findViewById(R.id.minLengthDecreaseButton);
        randomMinIncreaseBtn = findViewById(R.id.minLengthIncreaseButton);
        randomMaxDecreaseBtn = findViewById(R.id.maxLengthDecreaseButton);
        randomMaxIncreaseBtn = findViewById(R.id.maxLengthIncreaseButton);
        // These four buttons reuse the index counter listener, whose switch keeps min at or above
        // 1 and max at or above min.
        randomMinDecreaseBtn.setOnClickListener(counterButtonListener);
        randomMinIncreaseBtn.setOnClickListener(counterButtonListener);
        randomMaxDecreaseBtn.setOnClickListener(counterButtonListener);
        randomMaxIncreaseBtn.setOnClickListener(counterButtonListener);
        // In buildUnit, each checked box adds its character group, and at least one must be
        // checked.
        randomNumCheckBox = findViewById(R.id.numbersCheckBox);
        randomLetCheckBox = findViewById(R.id.lettersCheckBox);
        randomSpecialCheckBox = findViewById(R.id.specialCheckBox);

        // Size Layout
        sizeLayout = findViewById(R.id.sizeLayout);
        // buildUnit tests these in B, KB, MB, GB order, so if more than one were checked the last
        // one tested wins.
        BBtn = findViewById(R.id.BBtn);
        KBBtn = findViewById(R.id.KBBtn);
        MBBtn = findViewById(R.id.MBBtn);
        GBBtn = findViewById(R.id.GBBtn);
    }

    /**
     * Asks the adapter for a date pattern built with the current separator and shows the current
     * time formatted with it. An empty or null pattern shows "Not Defined". A pattern
     * SimpleDateFormat rejects shows "Invalid Format" with a toast. Because the separator watcher
     * calls this method, the toast can repeat on each keystroke while the pattern stays invalid.
     */
    private void updateDatePreview() {
        // The separator watcher can fire before the adapter exists, so the guard keeps this a
        // no-op until then.
        if (mDateAdapter == null) { return; }
        String separator = dateSeparatorText.getText().toString();
        String format = mDateAdapter.getDateFormat(separator);
        if (format == null || format.isEmpty()) {
            dateFormatPreviewText.setText("Not Defined");
        } else {
            SimpleDateFormat sdf = null;
            try {
                // The SimpleDateFormat constructor throws when the pattern is malformed; that case
                // returns early without formatting.
                sdf = new SimpleDateFormat(format);
            } catch (Exception e) {
                dateFormatPreviewText.setText("Invalid Format");
                Toast.makeText(mContext, "Invalid Date Format!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Formats the present moment with the default locale and time zone, so the preview
            // changes with the clock and the device settings.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            String date = sdf.format(calendar.getTime());

            dateFormatPreviewText.setText(date);
        }
    }

    /**
     * Each of the nine cases shows exactly one of the nine panels and hides the other eight. A
     * type with no case leaves every panel as it was. Adding a new unit kind needs a new case and
     * a new GONE line in each existing case.
     */
    private void updateViewForType(int type) {
        switch (type) {
        case BaseUnit.TYPE_ORIGINAL_NAME:
            originalNameLayout.setVisibility(View.VISIBLE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_PARENT_NAME:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_TEXT:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_INDEX:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.VISIBLE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_DATE:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.VISIBLE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_EXIF:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_AUDIO:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_RANDOM:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.GONE);
            break;
        case BaseUnit.TYPE_SIZE:
            originalNameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            indexingLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            exifLayout.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            randomLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Reads the controls of the panel for the given type and returns a new unit. When input is
     * rejected it shows a toast and returns null. A type with no case returns null with no toast,
     * so Select then does nothing.
     */
    private BaseUnit buildUnit(int type) {
        BaseUnit res = null;
        switch (type) {
        case BaseUnit.TYPE_ORIGINAL_NAME:
            res = new OriginalNameUnit();
            break;
        case BaseUnit.TYPE_PARENT_NAME:
            res = new ParentNameUnit();
            break;
        case BaseUnit.TYPE_TEXT:
            String text = textText.getText().toString();
            // Only the empty string is rejected; text of spaces alone still builds a unit.
            if (text.isEmpty()) {
                Toast.makeText(mContext, "Text can't be empty!", Toast.LENGTH_SHORT).show();
                res = null;
                break;
            }
            res = new AddTextUnit(text);
            break;
        case BaseUnit.TYPE_INDEX:
            String start = startText.getText().toString();
            // An empty start is treated as 1 and also written back to the field.
            if (start.isEmpty()) {
                start = "1";
                startText.setText(start);
            }
            // Here an unreadable value becomes 0, unlike the counter listener's 1. For example, a
            // non-numeric start, an empty padding field and a step of 2 give AddIndexUnit(0, 0,
            // 2).
            int startNum = 0, zeroPadding = 0, step = 0;
            try {
                startNum = Integer.valueOf(start);
            } catch (NumberFormatException e) {
                startNum = 0;
            }
            try {
                zeroPadding = Integer.valueOf(zeroPaddingText.getText().toString());
            } catch (NumberFormatException e) {
                zeroPadding = 0;
            }
            try {
                step = Integer.valueOf(stepText.getText().toString());
            } catch (NumberFormatException e) {
                step = 0;
            }
            res = new AddIndexUnit(startNum, zeroPadding, step);
            break;
        case BaseUnit.TYPE_DATE:
            // Whether the slots form a usable format is decided by the adapter. The date case
            // returns directly instead of falling to the shared return.
            if (!mDateAdapter.isValidFormat()) {
                Toast.makeText(mContext, "Invalid format!", Toast.LENGTH_SHORT).show();
                return null;
            }
            // The separator is read from the field, the same text the watcher has already pushed
            // into the adapter.
            String separator = dateSeparatorText.getText().toString();
            return new AddDateUnit(mDateAdapter.getDateUnits(), separator);
        case BaseUnit.TYPE_EXIF:
            // The key is the selected entry's text, or the free text when "Custom Key" is chosen.
            // The empty check covers both sources.
            String exifKey = exifSpinner.getSelectedItem().toString();
            if (exifKey.equals("Custom Key")) {
                exifKey = exifCustomKeyText.getText().toString();
            }
            if (exifKey.isEmpty()) {
                Toast.makeText(mContext, "Invalid Custom Key!", Toast.LENGTH_SHORT).show();
                return null;
            }
            res = new AddExifUnit(exifKey);
            break;
        case BaseUnit.TYPE_AUDIO:
            // Same steps as the EXIF case, using the audio spinner and its custom-key field.
            String audioKey = audioSpinner.getSelectedItem().toString();
            if (audioKey.equals("Custom Key")) {
                audioKey = audioCustomKeyText.getText().toString();
            }
            if (audioKey.isEmpty()) {
                Toast.makeText(mContext, "Invalid Custom Key!", Toast.LENGTH_SHORT).show();
                return null;
            }
            res = new AddAudioUnit(audioKey);
            break;
        case BaseUnit.TYPE_RANDOM:
            // Both length fields must hold integer text here too; the counter listener keeps min
            // at or above 1 and max at or above min.
            int min = Integer.parseInt(randomMinText.getText().toString());
            int max = Integer.parseInt(randomMaxText.getText().toString());
            // Joins the checked character groups in the order numbers, letters, special. For
            // example, numbers plus special gives RANDOM_TYPE_NUMBERS followed by
            // RANDOM_TYPE_SPECIAL.
            StringBuilder sb = new StringBuilder();
            if (randomNumCheckBox.isChecked()) {
                sb.append(AddRandomUnit.RANDOM_TYPE_NUMBERS);
            }
            if (randomLetCheckBox.isChecked()) {
                sb.append(AddRandomUnit.RANDOM_TYPE_LETTERS);
            }
            if (randomSpecialCheckBox.isChecked()) {
                sb.append(AddRandomUnit.RANDOM_TYPE_SPECIAL);
            }
            if (sb.length() == 0) {
                Toast.makeText(mContext, "No characters selected!", Toast.LENGTH_SHORT).show();
                return null;
            }
            res = new AddRandomUnit(min, max, sb.toString());
            break;
        case BaseUnit.TYPE_SIZE:
            // Size unit: 1 B, 2 KB, 3 MB, 4 GB; KB when nothing is checked
            int unit = AddSizeUnit.SIZE_KB;
            // Later checks overwrite earlier ones, so the order of these tests sets the priority.
            if (BBtn.isChecked()) {
                unit = AddSizeUnit.SIZE_B;
            }
            if (KBBtn.isChecked()) {
                unit = AddSizeUnit.SIZE_KB;
            }
            if (MBBtn.isChecked()) {
                unit = AddSizeUnit.SIZE_MB;
            }
            if (GBBtn.isChecked()) {
                unit = AddSizeUnit.SIZE_GB;
            }
            res = new AddSizeUnit(unit);
            break;
        }
        return res;
    }

    // Unit selection
    private Spinner mUnitSpinner;
    /**
     * Holds the spinner's unit instances; both listeners look items up by spinner position.
     */
    private UnitSpinnerAdapter mUnitSpinnerAdapter;
    private BaseUnit mUnit;

    // Original Name Layout
    LinearLayout originalNameLayout;

    // Parent Name layout
    LinearLayout parentNameLayout;

    // Text Layout
    LinearLayout textLayout;
    EditText textText;

    // Indexing Layout
    TextView startText, zeroPaddingText, stepText;
    /**
     * Plain image views that act as step buttons, all routed to the shared counter listener.
     */
    ImageView startIncreaseBtn, startDecreaseBtn,
            zeroPaddingIncreaseBtn, zeroPaddingDecreaseBtn,
            stepIncreaseBtn, stepDecreaseBtn;
    LinearLayout indexingLayout;

    // Date Layout
    TextView dateFormatPreviewText;
    EditText dateSeparatorText;
    RecyclerView mDateRecyclerView;
    /**
     * Holds the slot choices and the separator; it supplies both the preview pattern and the units
     * passed to AddDateUnit.
     */
    DateUnitAdapter mDateAdapter;
    /**
     * Replaced by a new picker each time a slot is tapped.
     */
    DateUnitDialog mDateDialog;
    LinearLayout dateLayout;

    // EXIF Layout
    Spinner exifSpinner;
    /**
     * Its items double as keys; the selected entry's text is used unless it is "Custom Key".
     */
    ArrayAdapter<String> exifAdapter;
    EditText exifCustomKeyText;
    LinearLayout exifLayout;

    // Audio Layout
    Spinner audioSpinner;
    /**
     * Same arrangement as the EXIF adapter, over the audio attribute list.
     */
    ArrayAdapter<String> audioAdapter;
    EditText audioCustomKeyText;
    LinearLayout audioLayout;

    // Random Layout
    TextView randomMinText, randomMaxText;
    /**
     * The four length buttons of the random panel, routed to the shared counter listener.
     */
    ImageView randomMinDecreaseBtn,
            randomMinIncreaseBtn,
            randomMaxDecreaseBtn,
            randomMaxIncreaseBtn;
    /**
     * Choose which character groups buildUnit joins; at least one must be checked.
     */
    CheckBox randomNumCheckBox, randomLetCheckBox, randomSpecialCheckBox;
    LinearLayout randomLayout;

    // Size Layout
    RadioButton BBtn, KBBtn, MBBtn, GBBtn;
    /**
     * Only its radio buttons are read, in buildUnit's size case.
     */
    LinearLayout sizeLayout;
}
