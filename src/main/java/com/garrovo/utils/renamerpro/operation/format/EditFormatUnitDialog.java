/*
 * Edits one renaming format unit in a dialog. The constructor stores the unit and its list
 * position, and onCreate finds every view and wires its listeners. updateViewForType then shows
 * the sub-layout for the unit's type and fills it from the unit. On Select, buildUnit reads the
 * visible fields back into a fresh unit of the same type; a null result, which comes with a toast,
 * keeps the dialog open, and otherwise the callback receives the new unit and the stored position.
 * The date sub-layout shares one DateUnitAdapter between the slot grid, a nested DateUnitDialog
 * and the separator field, and updateDatePreview renders the combined pattern against the current
 * time.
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
 * Views exist only after onCreate has run, so any method that reads view fields must not be called
 * earlier.
 */
public class EditFormatUnitDialog extends Dialog {

    /**
     * Used for the toasts, both spinner adapters, the date adapter and the nested DateUnitDialog.
     */
    private Context mContext;
    /**
     * The unit being edited. Its type decides which sub-layout is shown and which class buildUnit
     * creates. Select replaces it with the newly built unit.
     */
    private BaseUnit mUnit;
    /**
     * Told the result of Select or Delete, each time just before the dialog dismisses itself.
     */
    private FormatUnitDialogInterface mCallback;
    /**
     * Never changed after construction; it is handed back unchanged in both callback methods.
     */
    private int mPosition;

    public interface FormatUnitDialogInterface {
        /**
         * Receives the unit built from the dialog's fields, not the instance passed to the
         * constructor, together with the construction-time position.
         */
        void onUnitAdded(BaseUnit unit, int position);

        /**
         * Only the position is reported; no unit is passed for a deletion.
         */
        void onUnitDeleted(int position);
    }

    // Layout
    LinearLayout originalNameLayout, parentNameLayout, textLayout, indexingLayout,
            dateLayout, exifLayout, audioLayout, randomLayout, sizeLayout;

    ImageView typeImage;
    TextView typeText;
    EditText textText;

    ImageView startIncreaseBtn, startDecreaseBtn, zeroPaddingIncreaseBtn,
            zeroPaddingDecreaseBtn, stepIncreaseBtn, stepDecreaseBtn,
            randomMinIncreaseBtn, randomMinDecreaseBtn, randomMaxIncreaseBtn,
            randomMaxDecreaseBtn;
    TextView startText, zeroPaddingText, stepText, randomMinText, randomMaxText;

    // Date Layout
    RecyclerView mDateRecyclerView;
    DateUnitAdapter mDateAdapter;
    DateUnitDialog mDateDialog;
    TextView dateFormatPreviewText;
    EditText dateSeparatorText;

    // Exif Attributes
    ArrayAdapter<String> exifAdapter;
    Spinner exifSpinner;
    EditText exifCustomKeyText;

    // Audio Attributes
    ArrayAdapter<String> audioAdapter;
    Spinner audioSpinner;
    EditText audioCustomKeyText;

    // Random characters
    CheckBox randomNumCheckBox, randomLetCheckBox, randomSpecialCheckBox;

    // Size layout
    RadioButton BBtn, KBBtn, MBBtn, GBBtn;

    /**
     * Only stores its arguments. No view is touched here because the layout is inflated later, in
     * onCreate.
     */
    public EditFormatUnitDialog(Context context, int position, BaseUnit unit,
                            FormatUnitDialogInterface callback) {

        super(context);

        mContext = context;
        mCallback = callback;
        mPosition = position;
        this.mUnit = unit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before every findViewById call below, which look up views in this content.
        setContentView(R.layout.format_edit_unit_dialog);

        // Replaces the window's default background with a transparent one, so only what the layout
        // itself draws is visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Buttons
        Button cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel sends no callback, so the caller's unit stays as it was.
                dismiss();
            }
        });

        Button selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // buildUnit returns null after showing a toast when the input fails validation;
                // the dialog then stays open so the user can correct the fields.
                BaseUnit unit = buildUnit();
                if (unit != null) {
                    mUnit = unit;

                    mCallback.onUnitAdded(mUnit, mPosition);
                    dismiss();
                }
            }
        });

        Button deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete does no validation and sends only the position before closing.
                mCallback.onUnitDeleted(mPosition);
                dismiss();
            }
        });

        // Layout
        typeImage = findViewById(R.id.unitTypeImage);
        typeText = findViewById(R.id.unitTypeText);

        originalNameLayout = findViewById(R.id.originalNameLayout);
        parentNameLayout = findViewById(R.id.parentNameLayout);
        textLayout = findViewById(R.id.textLayout);
        textText = findViewById(R.id.textText);

        // Index Layout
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

        // One listener serves all ten stepper buttons. Every click parses all five counters, not
        // just the one being changed. An index field the user left empty or unreadable counts as
        // 1, as the layout starts it.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three index counters are written back after every click, even when a
                // random-length button was pressed, so an empty or unreadable index field is
                // normalised to "1" at that moment.
                int start = 1, padding = 1, step = 1;
                try {
                    start = Integer.valueOf(startText.getText().toString());
                } catch (NumberFormatException e) { }
                try {
                    padding = Integer.valueOf(zeroPaddingText.getText().toString());
                } catch (NumberFormatException e) { }
                try {
                    step = Integer.valueOf(stepText.getText().toString());
                } catch (NumberFormatException e) { }

                // Unlike the index counters, these two values are parsed without a fallback value;
                // they hold numbers written by updateViewForType or by earlier clicks.
                int randMin = Integer.valueOf(randomMinText.getText().toString());
                int randMax = Integer.valueOf(randomMaxText.getText().toString());

                switch (view.getId()) {
                    case R.id.startIncreaseButton:
                        start += 1;
                        break;
                    case R.id.startDecreaseButton:
                        // Start may drop to 0, while padding and step stop at 1. For example,
                        // start 1 goes to 0 and a further press leaves it at 0.
                        if (start > 0) {
                            start -= 1;
                        }
                        break;
                    case R.id.paddingIncreaseButton:
                        padding += 1;
                        break;
                    case R.id.paddingDecreaseButton:
                        // For example, padding 3 goes to 2 and then 1; further presses leave it at
                        // 1.
                        if (padding > 1) {
                            padding -= 1;
                        }
                        break;
                    case R.id.stepIncreaseButton:
                        step += 1;
                        break;
                    case R.id.stepDecreaseButton:
                        if (step > 1) {
                            step -= 1;
                        }
                        break;
                    case R.id.minLengthIncreaseButton:
                        randMin +=1;
                        // Raising the minimum pulls the maximum along so that min stays at or
                        // below max. With min 4 and max 4, a press gives min 5 and max 5; with max
                        // 8 the maximum stays 8.
                        randMax = randMin > randMax ? randMin : randMax;
                        break;
                    case R.id.minLengthDecreaseButton:
                        // Lowering the minimum cannot break min ≤ max, so only the floor of 1 is
                        // checked.
                        if (randMin > 1) {
                            randMin -=1;
                        }
                        break;
                    case R.id.maxLengthIncreaseButton:
                        randMax +=1;
                        break;
                    case R.id.maxLengthDecreaseButton:
                        // The maximum stops at the current minimum. With min 3 and max 4, a press
                        // gives 3, and the next press leaves it at 3.
                        randMax = randMax > randMin ? randMax - 1 : randMax;
                        break;
                    default:
                        break;
                }

                startText.setText(String.valueOf(start));
                zeroPaddingText.setText(String.valueOf(padding));
                stepText.setText(String.valueOf(step));

                randomMinText.setText(String.valueOf(randMin));
                randomMaxText.setText(String.valueOf(randMax));
            }
        };
        // The listener also reads randomMinText and randomMaxText, which are looked up further
        // down. The four random-length buttons get this same listener once their views are found.
        startIncreaseBtn.setOnClickListener(onClick);
        startDecreaseBtn.setOnClickListener(onClick);
        zeroPaddingIncreaseBtn.setOnClickListener(onClick);
        zeroPaddingDecreaseBtn.setOnClickListener(onClick);
        stepIncreaseBtn.setOnClickListener(onClick);
        stepDecreaseBtn.setOnClickListener(onClick);

        // Date Layout
        dateLayout = findViewById(R.id.dateLayout);
        dateFormatPreviewText = findViewById(R.id.dateFormatPreviewText);
        dateSeparatorText = findViewById(R.id.dateSeparatorText);
        mDateRecyclerView = findViewById(R.id.dateRecyclerView);
        // The adapter is created only if none exists yet, so an existing one and its slots are
        // reused.
        if (mDateAdapter == null) {
            // Tapping a slot opens a DateUnitDialog preloaded with that slot's current unit. The
            // chosen unit is written back into the same slot, and the preview is re-rendered.
            mDateAdapter = new DateUnitAdapter(mContext, new DateUnitAdapter.DateFormatInterface() {

                @Override
                public void onSlotSelected(final int position) {
                    mDateDialog = new DateUnitDialog(
                            mContext,
                            mDateAdapter.getUnitForSlot(position),
                            new DateUnitDialog.DateUnitInterface() {

                                @Override
                                public void onUnitSelected(String unit) {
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
        // The slot grid has seven columns per row.
        mDateRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 7));
        mDateRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Each edit pushes the new separator into the adapter and re-renders the preview. This
        // also fires when updateViewForType sets the stored separator, which is how a loaded
        // separator reaches the adapter.
        dateSeparatorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mDateAdapter != null) {
                    mDateAdapter.setSeparator(s.toString());
                }
                updateDatePreview();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This first render runs before the unit's slots are loaded; for a date unit,
        // updateViewForType renders again afterwards.
        updateDatePreview();

        // Exif Layout
        exifLayout = findViewById(R.id.exifLayout);
        exifSpinner = findViewById(R.id.exifSpinner);
        // The EXIF and audio spinners share the same item and drop-down layouts.
        exifAdapter = new ArrayAdapter<>(mContext, R.layout.exif_spinner_item, AddExifUnit.EXIF_ATTRS);
        exifAdapter.setDropDownViewResource(R.layout.exif_spinner_dropdown_item);
        exifSpinner.setAdapter(exifAdapter);

        exifCustomKeyText = findViewById(R.id.customExifKeyText);

        exifSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The custom-key field is visible only while the literal entry "Custom Key" is
                // selected; choosing any other entry hides it again.
                if (exifAdapter.getItem(position).equals("Custom Key")) {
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
        audioAdapter = new ArrayAdapter<>(mContext, R.layout.exif_spinner_item, AudioHelper.AUDIO_ATTRS);
        audioAdapter.setDropDownViewResource(R.layout.exif_spinner_dropdown_item);
        audioSpinner.setAdapter(audioAdapter);

        audioCustomKeyText = findViewById(R.id.customAudioKeyText);

        audioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same rule as the EXIF spinner: only the "Custom Key" entry reveals the typed-key
                // field.
                if (audioAdapter.getItem(position).equals("Custom Key")) {
                    audioCustomKeyText.setVisibility(View.VISIBLE);
                } else {
                    audioCustomKeyText.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Random character layout
        randomLayout = findViewById(R.id.randomLayout);
        randomMinText = findViewById(R.id.minLengthText);
        randomMaxText = findViewById(R.id.maxLengthText);
        randomMinDecreaseBtn = findViewById(R.id.minLengthDecreaseButton);
        randomMinIncreaseBtn = findViewById(R.id.minLengthIncreaseButton);
        randomMaxDecreaseBtn = findViewById(R.id.maxLengthDecreaseButton);
        randomMaxIncreaseBtn = findViewById(R.id.maxLengthIncreaseButton);

        randomMinDecreaseBtn.setOnClickListener(onClick);
        randomMinIncreaseBtn.setOnClickListener(onClick);
        randomMaxDecreaseBtn.setOnClickListener(onClick);
        randomMaxIncreaseBtn.setOnClickListener(onClick);

        randomNumCheckBox = findViewById(R.id.numbersCheckBox);
        randomLetCheckBox = findViewById(R.id.lettersCheckBox);
        randomSpecialCheckBox = findViewById(R.id.specialCheckBox);

        // Size layout
        sizeLayout = findViewById(R.id.sizeLayout);
        BBtn = findViewById(R.id.BBtn);
        KBBtn = findViewById(R.id.KBBtn);
        MBBtn = findViewById(R.id.MBBtn);
        GBBtn = findViewById(R.id.GBBtn);

        // Runs last because it touches views from every sub-layout. Its setText and setSelection
        // calls also fire the watcher and spinner listeners registered above.
        updateViewForType(mUnit);
    }

    /**
     * Builds a new unit from the visible views, always of mUnit's type, so this dialog never
     * changes a unit's type. It returns null after a toast when the text is empty, the date format
     * is invalid, a key is empty or no character class is checked. It also returns null when the
     * type matches no case.
     */
    private BaseUnit buildUnit() {
        BaseUnit unit = null;
        switch (mUnit.getType()) {
            case BaseUnit.TYPE_ORIGINAL_NAME:
                unit = new OriginalNameUnit();
                break;
            case BaseUnit.TYPE_PARENT_NAME:
                unit = new ParentNameUnit();
                break;
            case BaseUnit.TYPE_TEXT:
                String text = textText.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(mContext, "Text can't be empty!", Toast.LENGTH_SHORT).show();
                } else {
                    unit = new AddTextUnit(text);
                }
                break;
            case BaseUnit.TYPE_DATE:
                // The adapter decides whether its slots form a usable format. The separator is
                // taken from the text field, not from the adapter.
                if (!mDateAdapter.isValidFormat()) {
                    Toast.makeText(mContext, "Invalid format!", Toast.LENGTH_SHORT).show();
                } else {
                    unit = new AddDateUnit(mDateAdapter.getDateUnits(), dateSeparatorText.getText().toString());
                }
                break;
            case BaseUnit.TYPE_INDEX:
                // An empty start field is written back as "1", so it parses to 1. Padding or step
                // text that cannot be parsed stays 0. For example, start "", padding "2" and an
                // unreadable step give AddIndexUnit(1, 2, 0).
                if (startText.getText().toString().isEmpty()) {
                    startText.setText("1");
                }

                int start = 0, padding = 0, step = 0;
                try {
                    start = Integer.valueOf(startText.getText().toString());
                } catch (NumberFormatException e) { }
                try {
                    padding = Integer.valueOf(zeroPaddingText.getText().toString());
                } catch (NumberFormatException e) { }
                try {
                    step = Integer.valueOf(stepText.getText().toString());
                } catch (NumberFormatException e) { }

                unit = new AddIndexUnit(start, padding, step);
                break;
            case BaseUnit.TYPE_EXIF:
                // A listed key is used as shown. When "Custom Key" is selected, the typed key
                // replaces it, and an empty typed key is rejected.
                String exifKey = exifSpinner.getSelectedItem().toString();
                if (exifKey.equals("Custom Key")) {
                    exifKey = exifCustomKeyText.getText().toString();
                }
                if (exifKey.isEmpty()) {
                    Toast.makeText(mContext, "Invalid Custom Key!", Toast.LENGTH_SHORT).show();
                } else {
                    unit = new AddExifUnit(exifKey);
                }
                break;
            case BaseUnit.TYPE_AUDIO:
                // Same selection and validation as the EXIF case above.
                String audioKey = audioSpinner.getSelectedItem().toString();
                if (audioKey.equals("Custom Key")) {
                    audioKey = audioCustomKeyText.getText().toString();
                }
                if (audioKey.isEmpty()) {
                    Toast.makeText(mContext, "Invalid Custom Key!", Toast.LENGTH_SHORT).show();
                } else {
                    unit = new AddAudioUnit(audioKey);
                }
                break;
            case BaseUnit.TYPE_RANDOM:
                // Reads min and max as last written by the stepper listener or by
                // updateViewForType.
                int rMin = Integer.parseInt(randomMinText.getText().toString());
                int rMax = Integer.parseInt(randomMaxText.getText().toString());

                // Character classes: 1 = numbers, 2 = letters, 3 = special
                StringBuilder allowedChars = new StringBuilder();

                // The constants of the checked classes are joined in a fixed order; for example,
                // numbers plus special gives RANDOM_TYPE_NUMBERS followed by RANDOM_TYPE_SPECIAL.
                // updateViewForType later finds each one with contains.
                if (randomNumCheckBox.isChecked()) {
                    allowedChars.append(AddRandomUnit.RANDOM_TYPE_NUMBERS);
                }
                if (randomLetCheckBox.isChecked()) {
                    allowedChars.append(AddRandomUnit.RANDOM_TYPE_LETTERS);
                }
                if (randomSpecialCheckBox.isChecked()) {
                    allowedChars.append(AddRandomUnit.RANDOM_TYPE_SPECIAL);
                }

                if (allowedChars.length() == 0){
                    Toast.makeText(mContext, "No characters selected!", Toast.LENGTH_SHORT).show();
                } else {
                    unit = new AddRandomUnit(rMin, rMax, allowedChars.toString());
                }

                break;
            case BaseUnit.TYPE_SIZE:
                // Defaults to KB when no button is checked. The checks run in the order B, KB, MB,
                // GB, so the last checked button wins if several are checked.
                int sizeUnit = AddSizeUnit.SIZE_KB;

                if (BBtn.isChecked()) {
                    sizeUnit = AddSizeUnit.SIZE_B;
                }
                if (KBBtn.isChecked()) {
                    sizeUnit = AddSizeUnit.SIZE_KB;
                }
                if (MBBtn.isChecked()) {
                    sizeUnit = AddSizeUnit.SIZE_MB;
                }
                if (GBBtn.isChecked()) {
                    sizeUnit = AddSizeUnit.SIZE_GB;
                }

                unit = new AddSizeUnit(sizeUnit);
                break;
            default:
                break;
        }

        return unit;
    }

    /**
     * Asks the adapter for the full pattern using the separator field's current text. It shows
     * "Not Defined" for a null or empty pattern, or "Invalid Format" plus a toast when the pattern
     * is rejected; otherwise it shows the current time formatted with that pattern. It runs on
     * load, after each slot choice and after each separator edit.
     */
    private void updateDatePreview() {
        if (mDateAdapter == null) {
            return;
        }

        String dateFormat = mDateAdapter.getDateFormat(dateSeparatorText.getText().toString());
        if (dateFormat == null || dateFormat.isEmpty()) {
            dateFormatPreviewText.setText("Not Defined");
            return;
        }

        SimpleDateFormat format;

        try {
            // SimpleDateFormat throws IllegalArgumentException for a pattern it cannot parse; that
            // exception is caught here.
            format = new SimpleDateFormat(dateFormat);
        } catch (Exception e) {
            dateFormatPreviewText.setText("Invalid Format");
            Toast.makeText(mContext, "Invalid Date Format!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The preview always formats the moment of the call, so it changes between refreshes.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        String dateString = format.format(c.getTime());
        dateFormatPreviewText.setText(dateString);
    }

    /**
     * Shows the sub-layout for the unit's type, hides the others and copies the unit's fields into
     * its views. Each cast assumes the type constant matches the unit's class, or it throws
     * ClassCastException. The header image and text are set after the switch for every type.
     */
    private void updateViewForType(BaseUnit unit) {
        switch (unit.getType()) {
            case BaseUnit.TYPE_ORIGINAL_NAME:
                originalNameLayout.setVisibility(View.VISIBLE);
                parentNameLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.GONE);
                indexingLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
                exifLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                randomLayout.setVisibility(View.GONE);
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
                AddTextUnit textUnit = (AddTextUnit) unit;
                textText.setText(textUnit.getText());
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
                AddDateUnit dateUnit = (AddDateUnit) unit;
                // This setText fires the separator watcher first, and setData then loads the
                // unit's slots into the same adapter.
                dateSeparatorText.setText(dateUnit.getSeparator());
                mDateAdapter.setData(dateUnit.getDateUnits());
                // Rendered again now that the adapter holds the unit's slots.
                updateDatePreview();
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
                AddIndexUnit indexUnit = (AddIndexUnit) unit;
                startText.setText(String.valueOf(indexUnit.getStart()));
                zeroPaddingText.setText(String.valueOf(indexUnit.getZeroPadding()));
                stepText.setText(String.valueOf(indexUnit.getStep()));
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
                AddExifUnit exifUnit = (AddExifUnit) unit;
                String attrMode = exifUnit.getExifType();
                // A key found in the list is selected by its position. Any other key is treated as
                // custom: the last spinner entry is selected and the key goes into the custom
                // field. The custom field only shows if that last entry is the literal "Custom
                // Key".
                if (AddExifUnit.EXIF_ATTRS.contains(attrMode)) {
                    exifSpinner.setSelection(exifAdapter.getPosition(attrMode));
                } else {
                    exifSpinner.setSelection(AddExifUnit.EXIF_ATTRS.size() - 1);
                    exifCustomKeyText.setText(attrMode);
                }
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
                AddAudioUnit audioUnit = (AddAudioUnit) unit;
                String audioAttrMode = audioUnit.getAudioType();
                // Same mapping as EXIF: an unknown key selects the last audio entry and fills the
                // custom field.
                if (AudioHelper.AUDIO_ATTRS.contains(audioAttrMode)) {
                    audioSpinner.setSelection(audioAdapter.getPosition(audioAttrMode));
                } else {
                    audioSpinner.setSelection(AudioHelper.AUDIO_ATTRS.size() - 1);
                    audioCustomKeyText.setText(audioAttrMode);
                }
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
                AddRandomUnit randUnit = (AddRandomUnit) unit;
                randomMinText.setText(String.valueOf(randUnit.getMin()));
                randomMaxText.setText(String.valueOf(randUnit.getMax()));

                // Each checkbox is checked exactly when its class constant occurs in the stored
                // allowed-characters string.
                String chars = randUnit.getAllowedChars();
                randomNumCheckBox.setChecked(chars.contains(AddRandomUnit.RANDOM_TYPE_NUMBERS));
                randomLetCheckBox.setChecked(chars.contains(AddRandomUnit.RANDOM_TYPE_LETTERS));
                randomSpecialCheckBox.setChecked(chars.contains(AddRandomUnit.RANDOM_TYPE_SPECIAL));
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
                // Of all the types, only the size case shows the size layout.
                sizeLayout.setVisibility(View.VISIBLE);
                AddSizeUnit sizeUnit = (AddSizeUnit) unit;

                // An unrecognised stored unit checks the bytes button.
                switch (sizeUnit.getUnit()) {
                    case AddSizeUnit.SIZE_B:
                        BBtn.setChecked(true);
                        break;
                    case AddSizeUnit.SIZE_KB:
                        KBBtn.setChecked(true);
                        break;
                    case AddSizeUnit.SIZE_MB:
                        MBBtn.setChecked(true);
                        break;
                    case AddSizeUnit.SIZE_GB:
                        GBBtn.setChecked(true);
                        break;
                    default:
                        BBtn.setChecked(true);
                }
                break;
            default:
                break;
        }

        // The header reflects the type of the unit passed in, which is also the type buildUnit
        // will create.
        typeImage.setBackgroundResource(unit.getTypeImage());
        typeText.setText(unit.getSpinnerTypeText());
    }
}
