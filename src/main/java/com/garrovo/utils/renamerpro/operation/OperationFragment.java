/*
 * Turns a screen of rename options into a Configuration and loads a Configuration back onto that
 * screen. Each option has a switch that shows or hides its panel. Text watchers, check listeners
 * and the format adapter callback all lead to updateUI, which rebuilds the Configuration from the
 * adapter's format units, the widgets' modifier units in a fixed order, and the extension, and
 * then either flags an empty format or asks MainActivity to refresh its sample. loadConfiguration
 * runs the reverse on the main thread: clearAll, then one loader per unit type. onCreateView must
 * run first, because it binds the views, the adapter and the main-thread Handler that every other
 * path uses.
 */
package com.garrovo.utils.renamerpro.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.MainActivity;
import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.configuration.Configuration;
import com.garrovo.utils.renamerpro.dialogs.RegexDialog;
import com.garrovo.utils.renamerpro.operation.format.CustomFormatAdapter;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.AddAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ChangeCaseUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveByRegexUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveByTypeUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveMultipleUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceRegexUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.TrimUnit;
import com.garrovo.utils.renamerpro.preferences.SettingsUtils;
import com.garrovo.utils.renamerpro.tutorial.TutorialDialog;

import java.util.ArrayList;

public class OperationFragment extends Fragment {
    Switch extensionSwitch;
    TextView sampleOutputText;
    /**
     * Shared by the remove-regex and replace-regex buttons. It is created at the end of
     * initRenameViews, and both click handlers ignore taps until it exists.
     */
    private RegexDialog mRegexDialog;
    private DatabaseHelper mDatabase;
    ImageView replaceRegexBtn;
    RelativeLayout deleteTypeLayout;
    EditText deletePositionStartText;
    RelativeLayout addAtPositionLayout;
    EditText replaceDstText;
    RelativeLayout deletePositionLayout;
    RadioButton addAtPositionEndBtn;
    EditText replaceRegexSrcText;
    RadioButton deletePositionStartBtn;
    ImageView deleteRegexBtn;
    EditText deletePositionCustomLastText;
    Switch replaceRegexSwitch;
    RelativeLayout deleteMultipleLayout;
    RadioButton replaceAtPositionEndBtn;
    RadioButton lowerButton;
    Switch replacePositionSwitch;
    private ImageView mWarningIcon;
    Switch capSwitch;
    EditText replacePositionPosText;
    EditText deletePositionLastText;
    RadioButton replaceAtPositionStartBtn;
    RelativeLayout replacePositionLayout;
    CheckBox caseExtensionCheckBox;
    EditText replacePositionCharText;
    RelativeLayout removeCharsRootLayout;
    EditText deleteMultipleText;
    EditText addAtPositionCharactersText;
    EditText addAtPositionText;
    RelativeLayout trimRootLayout;
    RadioGroup trimGroup;
    RelativeLayout replaceRegexRootLayout;
    TextView sampleInputText;
    RelativeLayout trimLayout;
    Switch trimSwitch;
    RelativeLayout extensionLayout;
    Switch deleteTypeSwitch;
    RadioButton deletePositionCustomBtn;
    RelativeLayout replaceLayout;
    RelativeLayout capRootLayout;
    Switch deleteMultipleSwitch;
    Switch replaceSwitch;
    RadioButton trimAllBtn;
    RadioButton digitsBtn;
    TutorialDialog mTutorialDialog;
    Switch deletePositionSwitch;
    RelativeLayout removeRegexRootLayout;
    RadioButton lettersBtn;
    RadioButton deletePositionLastBtn;
    RadioButton nonDigitsBtn;
    EditText deletePositionCustomStartText;
    /**
     * Application context captured in onCreateView. The background settings read in
     * getEnabledOptions and the toast in updateSample use it, so neither of them holds on to the
     * Activity.
     */
    private Context mContext;
    EditText extensionText;
    RadioButton titleButton;
    RadioButton nonLettersBtn;
    Switch addAtPositionSwitch;
    RadioButton camelButton;
    RelativeLayout capLayout;
    RadioButton sentenceButton;
    EditText deletePositionFixedText;
    RadioButton deletePositionFixedBtn;
    RelativeLayout removeAtPositionRootLayout;
    RelativeLayout addAtPositionRootLayout;
    RadioGroup capGroup;
    RadioButton upperButton;
    RadioButton trimStartEndBtn;
    RelativeLayout removeCharRootLayout;
    RelativeLayout replaceRootLayout;
    EditText deleteText;
    EditText replaceSrcText;
    EditText deleteRegexText;
    Switch deleteSwitch;
    RelativeLayout removeByTypeRootLayout;
    RelativeLayout deleteLayout;
    Switch deleteRegexSwitch;
    RadioButton addAtPositionStartBtn;
    RelativeLayout extensionRootLayout;
    EditText replaceRegexDstText;
    /**
     * Holds the format units. Every buildConfiguration call reads it and clearAll empties it, so
     * both need initFormatViews to have run first.
     */
    private CustomFormatAdapter mFormatAdapter;
    private RecyclerView mFormatRecyclerView;
    /**
     * Posts work to the main looper. It stays null until onCreateView, and loadConfiguration
     * returns without loading while it is null.
     */
    private Handler mHandler;
    private Configuration mConfiguration;

    /**
     * One watcher is shared by every EditText bound in initRenameViews. onTextChanged fires on
     * each keystroke and on each programmatic setText, so loading or clearing fields rebuilds the
     * sample once for every field that actually changes.
     */
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateUI();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Attached to all twelve option switches. It maps the switch id to that option's panel, shows
     * or hides the panel, then rebuilds the sample. setChecked also invokes it when the state
     * really changes, so loadConfiguration and clearAll keep panel visibility in step with no
     * extra code. A new option switch needs a matching case here, or its panel never appears.
     */
    private CompoundButton.OnCheckedChangeListener renameSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.capSwitch:
                    show(capLayout, b);
                    break;
                case R.id.addAtPositionSwitch:
                    show(addAtPositionLayout, b);
                    break;
                case R.id.trimSwitch:
                    show(trimLayout, b);
                    break;
                case R.id.deleteSwitch:
                    show(deleteLayout, b);
                    break;
                case R.id.deleteMultipleSwitch:
                    show(deleteMultipleLayout, b);
                    break;
                case R.id.deletePositionSwitch:
                    show(deletePositionLayout, b);
                    break;
                case R.id.deleteTypeSwitch:
                    show(deleteTypeLayout, b);
                    break;
                case R.id.deleteRegexSwitch:
                    show(deleteRegexLayout, b);
                    break;
                case R.id.replaceSwitch:
                    show(replaceLayout, b);
                    break;
                case R.id.extensionSwitch:
                    show(extensionLayout, b);
                    break;
                case R.id.replacePositionSwitch:
                    show(replacePositionLayout, b);
                    break;
                case R.id.replaceRegexSwitch:
                    show(replaceRegexLayout, b);
                    break;
            }

            updateUI();
        }
    };

    /**
     * Used by the radio buttons and by the case-extension check box. Their values are read only
     * when the configuration is built, so a change here just triggers a rebuild.
     */
    private CompoundButton.OnCheckedChangeListener renameCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean b) {
            updateUI();
        }
    };
    /**
     * Declared after the listeners but read by renameSwitchListener only when it runs, and by then
     * initRenameViews has bound them.
     */
    RelativeLayout replaceRegexLayout;
    RelativeLayout deleteRegexLayout;

    /**
     * Builds a list of configuration units from the EditText fields.
     *
     * @return the list of enabled configuration units
     */
    private ArrayList<BaseUnit> buildModifierUnits() {
        // Each add method appends at most one unit, and only when its switch is on and its input
        // is usable, so an empty list means no modifier is active. The list order comes from the
        // order of these calls, not from the order in which the user turned the options on.
        ArrayList<BaseUnit> units = new ArrayList<>();

        addCapitalizationUnit(units);
        addTrimUnit(units);
        addRemoveUnit(units);
        addRemoveMultipleUnit(units);
        addRemoveAtPositionUnit(units);
        addReplaceUnit(units);
        addAddAtPositionUnit(units);
        addRemoveByTypeUnit(units);
        addRemoveByRegexUnit(units);
        addReplaceByRegexUnit(units);
        addReplaceAtPositionUnit(units);

        return units;
    }

    /**
     * Case types mirror addCapitalizationUnit.
     */
    private void loadChangeCaseUnit(ChangeCaseUnit unit) {
        // The extension flag is applied first. A known case type then turns the switch on and
        // checks its button. Any other code, for example -1, turns both the switch and the flag
        // off, overriding the first step.
        caseExtensionCheckBox.setChecked(unit.isChangeExtension());
        switch (unit.getCaseType()) {
            case RenameOperation.UPPER_CASE: {
                capSwitch.setChecked(true);
                upperButton.setChecked(true);
                break;
            }
            case RenameOperation.LOWER_CASE: {
                capSwitch.setChecked(true);
                lowerButton.setChecked(true);
                break;
            }
            case RenameOperation.SENTENCE_CASE: {
                capSwitch.setChecked(true);
                sentenceButton.setChecked(true);
                break;
            }
            case RenameOperation.CAMEL_CASE: {
                capSwitch.setChecked(true);
                camelButton.setChecked(true);
                break;
            }
            case RenameOperation.TITLE_CASE: {
                capSwitch.setChecked(true);
                titleButton.setChecked(true);
                break;
            }
            default:
                capSwitch.setChecked(false);
                caseExtensionCheckBox.setChecked(false);
        }
    }

    /**
     * Most loaders just return on missing data and leave what clearAll set. This one explicitly
     * switches the option off and empties both fields when either side is null. An empty
     * destination is not null, so a replace-with-nothing unit loads as on.
     */
    private void loadReplaceUnit(ReplaceUnit unit) {
        if (unit.getReplaceSrcChars() == null || unit.getReplaceDstChars() == null) {
            this.replaceSwitch.setChecked(false);
            this.replaceSrcText.setText("");
            this.replaceDstText.setText("");
            return;
        }
        this.replaceSwitch.setChecked(true);
        this.replaceSrcText.setText(unit.getReplaceSrcChars());
        this.replaceDstText.setText(unit.getReplaceDstChars());
    }

    private void loadAddAtPositionUnit(AddAtPositionUnit unit) {
        // Null characters mean the option was off, so nothing is changed here.
        if (unit.getCharacters() == null) {
            return;
        }
        this.addAtPositionSwitch.setChecked(true);
        this.addAtPositionCharactersText.setText(unit.getCharacters());
        this.addAtPositionText.setText(String.valueOf(unit.getPosition()));
        // A negative position is read as counted from the end. The unit passed in is itself
        // changed to the positive value with fromStart false, so the radio choice below follows.
        // Example: position -3 becomes 3 and the end button is checked.
        if (unit.getPosition() < 0) {
            unit.setPosition(unit.getPosition() * -1);
            unit.setFromStart(false);
        }
        if (unit.isFromStart()) {
            this.addAtPositionStartBtn.setChecked(true);
        } else {
            this.addAtPositionEndBtn.setChecked(true);
        }
    }

    private void loadReplaceByRegexUnit(ReplaceRegexUnit unit) {
        // Both a pattern and a destination are required; a null in either leaves the option as
        // clearAll left it.
        if (unit.getPattern() == null || unit.getDestChars() == null) {
            return;
        }
        this.replaceRegexSwitch.setChecked(true);
        this.replaceRegexSrcText.setText(unit.getPattern());
        this.replaceRegexDstText.setText(unit.getDestChars());
    }

    private void loadReplaceAtPositionUnit(ReplaceAtPositionUnit unit) {
        // The position field shows the stored number as is, and the start or end button carries
        // the direction.
        if (unit.getChars() == null) {
            return;
        }
        replacePositionSwitch.setChecked(true);
        replacePositionCharText.setText(unit.getChars());
        replacePositionPosText.setText(String.valueOf(unit.getPosition()));
        if (unit.isFromStart()) {
            replaceAtPositionStartBtn.setChecked(true);
        } else {
            replaceAtPositionEndBtn.setChecked(true);
        }
    }

    private void loadRemoveByTypeUnit(RemoveByTypeUnit unit) {
        // Type -1 means the option is off. The DELETE_TYPE codes mirror addRemoveByTypeUnit; any
        // other code turns the switch on with no button selected.
        int deleteType = unit.getDeleteType();
        if (unit.getDeleteType() == -1) {
            return;
        }
        deleteTypeSwitch.setChecked(true);
        switch (deleteType) {
            case RemoveByTypeUnit.DELETE_TYPE_DIGITS: {
                digitsBtn.setChecked(true);
                break;
            }
            case RemoveByTypeUnit.DELETE_TYPE_LETTERS: {
                lettersBtn.setChecked(true);
                break;
            }
            case RemoveByTypeUnit.DELETE_TYPE_NON_DIGITS: {
                nonDigitsBtn.setChecked(true);
                break;
            }
            case RemoveByTypeUnit.DELETE_TYPE_NON_LETTERS: {
                nonLettersBtn.setChecked(true);
                break;
            }
        }
    }

    private void loadRemoveUnit(RemoveUnit unit) {
        // Null delete characters mean the option was off; otherwise the switch goes on and the
        // stored text is restored unchanged.
        if (unit.getDeleteChars() == null) {
            return;
        }
        deleteSwitch.setChecked(true);
        deleteText.setText(unit.getDeleteChars());
    }

    private void loadRemoveAtPositionUnit(RemoveAtPositionUnit unit) {

        // The value -1 on a side means that side is unused, the same marker getDeletePosition
        // writes. If both sides are -1, the option stays off. Example: (3, -1) selects the first
        // mode with 3, (-1, 2) the last mode with 2, (4, 4) the fixed mode with 4, and (2, 5) the
        // custom mode with 2 and 5.
        int start = unit.getStart();
        int end = unit.getEnd();

        if (start != -1 || end != -1) {
            deletePositionSwitch.setChecked(true);
            // All four modes and their fields are reset first, so only the mode chosen below is
            // left checked. A tap on that mode, as a user makes it, also enables its fields.
            deletePositionStartBtn.setChecked(false);
            deletePositionLastBtn.setChecked(false);
            deletePositionFixedBtn.setChecked(false);
            deletePositionCustomBtn.setChecked(false);
            deletePositionStartText.setText("");
            deletePositionLastText.setText("");
            deletePositionCustomStartText.setText("");
            deletePositionCustomLastText.setText("");

            if (start != -1 && end == -1) {
                // performClick runs positionClickListener, which checks this mode, unchecks the
                // rest, enables only this mode's fields and rebuilds the sample. The setText
                // afterwards fires mWatcher once more.
                deletePositionStartBtn.performClick();
                deletePositionStartText.setText(String.valueOf(start));
            }

            if (start == -1 && end != -1) {
                deletePositionLastBtn.performClick();
                deletePositionLastText.setText(String.valueOf(end));
            }

            if (start != -1 && end != -1) {
                // Equal ends load as the fixed mode, because getDeletePosition writes a fixed
                // position as (pos, pos). A custom range saved with equal ends therefore reopens
                // as fixed.
                if (start == end) {
                    deletePositionFixedBtn.performClick();
                    deletePositionFixedText.setText(String.valueOf(start));

                } else {
                    deletePositionCustomBtn.performClick();
                    deletePositionCustomStartText.setText(String.valueOf(start));
                    deletePositionCustomLastText.setText(String.valueOf(end));
                }
            }
        }
    }

    private void loadRemoveByRegexUnit(RemoveByRegexUnit unit) {

        // A null pattern means the option was off. Otherwise the pattern is put back as text,
        // without being checked as a regex.
        if (unit.getPattern() == null) {
            return;
        }

        deleteRegexSwitch.setChecked(true);
        deleteRegexText.setText(unit.getPattern());

    }

    private void loadRemoveMultipleUnit(RemoveMultipleUnit unit) {

        // Null characters leave the option off. The extra parentheses around the getter have no
        // effect.
        if (unit.getDeleteChars() == null) {
            return;
        }

        deleteMultipleSwitch.setChecked(true);
        deleteMultipleText.setText((unit.getDeleteChars()));
    }

    private void loadTrimUnit(TrimUnit unit) {

        int type = unit.getTrimType();
        // -1 means off. TRIM_START_END selects start and end, TRIM_ALL selects all; any other code
        // turns the switch on and leaves the radio choice as it was.
        if (type == -1) {
            return;
        }

        trimSwitch.setChecked(true);
        if (type == RenameOperation.TRIM_START_END) {
            trimStartEndBtn.setChecked(true);
        } else if (type == RenameOperation.TRIM_ALL) {
            trimAllBtn.setChecked(true);
        }
    }

    /**
     * Only the base state is saved. None of the option values is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Writes a sample input and output pair into the two text views. The call is dropped if
     * initRenameViews has not yet bound them, or if either string is null, so the two views only
     * ever change together.
     */
    public void onSampleUpdate(String input, String output) {
        if (sampleInputText == null || sampleOutputText == null) {
            return;
        }
        if (input == null || output == null) {
            return;
        }
        sampleInputText.setText(input);
        sampleOutputText.setText(output);
    }

    private void addCapitalizationUnit(ArrayList<BaseUnit> units) {
        // Adds one ChangeCaseUnit when the switch is on. The buttons are tested in the order
        // upper, lower, sentence, camel, title. With none checked, the type falls back to
        // LOWER_CASE, which is the button clearAll checks.
        if (capSwitch == null || upperButton == null || lowerButton == null) {
            return;
        }

        if (!capSwitch.isChecked()) {
            return;
        }

        int caseTypeChecked;
        if (upperButton.isChecked()) {
            caseTypeChecked = RenameOperation.UPPER_CASE;
        } else if (lowerButton.isChecked()) {
            caseTypeChecked = RenameOperation.LOWER_CASE;
        } else if (sentenceButton.isChecked()) {
            caseTypeChecked = RenameOperation.SENTENCE_CASE;
        } else if (camelButton.isChecked()) {
            caseTypeChecked = RenameOperation.CAMEL_CASE;
        } else if (titleButton.isChecked()) {
            caseTypeChecked = RenameOperation.TITLE_CASE;
        } else {
            caseTypeChecked = RenameOperation.LOWER_CASE;
        }
        // The extension flag travels inside the unit, and loadChangeCaseUnit reads it back through
        // isChangeExtension.
        units.add(new ChangeCaseUnit(caseTypeChecked, caseExtensionCheckBox.isChecked()));
    }

    private void addReplaceUnit(ArrayList<BaseUnit> units) {
        // Needs the switch on and a non-empty source. The destination may be empty. Example:
        // source "_" with an empty destination yields ReplaceUnit("_", "").
        if (replaceSwitch == null || replaceSrcText == null || replaceSrcText.getText() == null) {
            return;
        }
        if (replaceSrcText.getText().toString().isEmpty() || !replaceSwitch.isChecked()) {
            return;
        }
        if (replaceSwitch == null || replaceDstText == null || replaceDstText.getText() == null) {
            return;
        }
        if (!replaceSwitch.isChecked()) {
            return;
        }
        units.add(new ReplaceUnit(replaceSrcText.getText().toString(), replaceDstText.getText().toString()));
    }

    private void addTrimUnit(ArrayList<BaseUnit> units) {
        // Adds one TrimUnit when the switch is on. With the switch off, the radio state is ignored
        // and nothing is added.
        if (trimSwitch == null || trimGroup == null || trimStartEndBtn == null || trimAllBtn == null) {
            return;
        }
        if (!trimSwitch.isChecked()) {
            return;
        }
        // Any state other than start-and-end checked yields TRIM_ALL, including neither button
        // checked.
        if (trimStartEndBtn.isChecked()) {
            units.add(new TrimUnit(RenameOperation.TRIM_START_END));
        } else {
            units.add(new TrimUnit(RenameOperation.TRIM_ALL));
        }
    }

    private void addAddAtPositionUnit(ArrayList<BaseUnit> units) {
        // Needs the switch on, a position, and non-empty characters. The direction comes from the
        // start button alone, so with neither button checked the unit is built as counted from the
        // end.
        if (addAtPositionSwitch == null || addAtPositionText == null || addAtPositionCharactersText == null) {
            return;
        }

        if (addAtPositionText.getText().toString().isEmpty() || !addAtPositionSwitch.isChecked()) {
            return;
        }

        if (addAtPositionCharactersText.getText() == null || addAtPositionCharactersText.getText().toString().isEmpty()) {
            return;
        }

        int addPosition;
        try {
            // Integer.valueOf throws NumberFormatException for text that is not a whole number or
            // does not fit an int, such as "3.5" or "99999999999". In that case only this option
            // is skipped and the rest of the build goes on. A sign is kept: "-2" parses to -2.
            addPosition = Integer.valueOf(addAtPositionText.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }

        boolean addAtPositionFromStart = addAtPositionStartBtn.isChecked();
        units.add(new AddAtPositionUnit(addPosition, addAtPositionFromStart, addAtPositionCharactersText.getText().toString()));
    }

    private void addRemoveUnit(ArrayList<BaseUnit> units) {
        // Needs the switch on and non-empty text. The whole text goes to RemoveUnit as a single
        // string.
        if (deleteSwitch == null || deleteText == null || deleteText.getText() == null) {
            return;
        }
        if (deleteText.getText().toString().isEmpty() || !deleteSwitch.isChecked()) {
            return;
        }
        units.add(new RemoveUnit(deleteText.getText().toString()));
    }


    private void addRemoveMultipleUnit(ArrayList<BaseUnit> units) {
        // The switch is checked before the text, so with the switch off the field is never read.
        // Empty text adds nothing even with the switch on.
        if (deleteMultipleSwitch == null || !deleteMultipleSwitch.isChecked()) {
            return;
        }

        if (deleteMultipleText == null || deleteMultipleText.getText() == null) {
            return;
        }
        if (deleteMultipleText.getText().toString().isEmpty()) {
            return;
        }
        units.add(new RemoveMultipleUnit(deleteMultipleText.getText().toString()));
    }

    private Configuration buildConfiguration() {
        // A fresh Configuration is built on every call from three sources: the adapter's format
        // units, the modifier list and getExtension. It runs on every UI change through
        // updateSample, and also for getConfiguration and isValidConfiguration. It only reads
        // widgets; if it changed one, the listeners would call updateSample and so build again.
        Configuration conf = new Configuration();
        ArrayList<BaseUnit> units = buildModifierUnits();

        conf.setFormatUnits(mFormatAdapter.getUnits());
        conf.setModifierUnits(units);
        conf.setExtension(getExtension());

        return conf;
    }

    private void addReplaceAtPositionUnit(ArrayList<BaseUnit> units) {

        // Needs the switch on, non-empty characters and a whole-number position. As with
        // add-at-position, an unchecked start button means counted from the end.
        if (replacePositionSwitch == null ||
                replacePositionCharText == null ||
                replacePositionCharText.getText().toString().isEmpty()) {
            return;
        }

        if (!replacePositionSwitch.isChecked()) {
            return;
        }

        if (replacePositionPosText == null ||
                replacePositionPosText.getText() == null ||
                replacePositionPosText.getText().toString().isEmpty()) {
            return;
        }

        int replacePosition;
        try {
            replacePosition = Integer.valueOf(replacePositionPosText.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }

        boolean replacePositionFromStart = replaceAtPositionStartBtn.isChecked();
        // This constructor takes the characters first, unlike AddAtPositionUnit, which takes the
        // position first. Example: characters "x", position "2" and start checked give
        // ReplaceAtPositionUnit("x", 2, true).
        units.add(new ReplaceAtPositionUnit(replacePositionCharText.getText().toString(), replacePosition, replacePositionFromStart));
    }

    private void addReplaceByRegexUnit(ArrayList<BaseUnit> units) {
        // Needs the switch on and a non-empty pattern. The destination only has to be non-null, so
        // an empty one is passed through. The pattern is not compiled here, so an expression that
        // does not compile still becomes a unit.
        if (this.replaceRegexSwitch == null || !this.replaceRegexSwitch.isChecked()) {
            return;
        }
        if (this.replaceRegexSrcText == null || this.replaceRegexSrcText.getText() == null || this.replaceRegexSrcText.getText().toString().isEmpty()) {
            return;
        }
        if (this.replaceRegexDstText == null || this.replaceRegexDstText.getText() == null) {
            return;
        }
        units.add(new ReplaceRegexUnit(this.replaceRegexSrcText.getText().toString(), this.replaceRegexDstText.getText().toString()));
    }

    private void addRemoveByTypeUnit(ArrayList<BaseUnit> units) {
        // Adds one RemoveByTypeUnit when the switch is on. The code chosen here is the one
        // loadRemoveByTypeUnit maps back to a button.
        if (deleteTypeSwitch == null || digitsBtn == null || lettersBtn == null || nonDigitsBtn == null || nonLettersBtn == null) {
            return;
        }
        if (!deleteTypeSwitch.isChecked()) {
            return;
        }
        int type;
        // Falls through to DELETE_TYPE_NON_LETTERS when none of the first three buttons is checked.
        if (digitsBtn.isChecked()) {
            type = RemoveByTypeUnit.DELETE_TYPE_DIGITS;
        } else if (lettersBtn.isChecked()) {
            type = RemoveByTypeUnit.DELETE_TYPE_LETTERS;
        } else if (nonDigitsBtn.isChecked()) {
            type = RemoveByTypeUnit.DELETE_TYPE_NON_DIGITS;
        } else {
            type = RemoveByTypeUnit.DELETE_TYPE_NON_LETTERS;
        }
        units.add(new RemoveByTypeUnit(type));
    }

    private void addRemoveByRegexUnit(ArrayList<BaseUnit> units) {
        // Adds a unit only when the switch is on and the pattern is non-empty. The pattern is
        // passed exactly as typed.
        if (this.deleteRegexSwitch == null || this.deleteRegexText == null || !this.deleteRegexSwitch.isChecked()) {
            return;
        }
        if (this.deleteRegexText.getText() == null) {
            return;
        }
        if (!this.deleteRegexText.getText().toString().isEmpty()) {
            units.add(new RemoveByRegexUnit(this.deleteRegexText.getText().toString()));
        }
    }

    private void addRemoveAtPositionUnit(ArrayList<BaseUnit> units) {
        // Guards the widgets first and leaves the parsing to getDeletePosition. A null result,
        // meaning no mode is checked or the entry is invalid, adds nothing.
        if (deletePositionSwitch == null ||
                deletePositionStartBtn == null ||
                deletePositionLastBtn == null ||
                deletePositionCustomBtn == null ||
                deletePositionFixedBtn == null ||
                deletePositionStartText == null ||
                deletePositionLastText == null ||
                deletePositionCustomStartText == null ||
                deletePositionCustomLastText == null ||
                !deletePositionSwitch.isChecked()) {
            return;
        }
        Pair<Integer, Integer> positions = getDeletePosition();
        if (positions != null) {
            units.add(new RemoveAtPositionUnit(positions.first, positions.second));
        }
    }

    /**
     * Validates all position texts.
     *
     * @return the position start, position end pair, if they are valid. Null otherwise.
     */
    public Pair<Integer, Integer> getDeletePosition() {
        // Modes are tested in the order first, last, fixed, custom, and the first checked one
        // decides; positionClickListener keeps only one checked. The value -1 marks the unused
        // side. Example: the last mode with "2" gives (-1, 2); custom "2" and "5" gives (2, 5),
        // while custom "5" and "2" gives null because the start is past the end.
        String startPosition = deletePositionStartText.getText().toString();
        if (deletePositionStartBtn.isChecked()) {

            if (startPosition.isEmpty()) {
                return null;
            }
            try {
                return new Pair<>(Integer.valueOf(startPosition), -1);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String lastPosition = deletePositionLastText.getText().toString();
        if (deletePositionLastBtn.isChecked()) {
            if (lastPosition.isEmpty()) {
                return null;
            }
            try {
                return new Pair<>(-1, Integer.valueOf(lastPosition));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if (deletePositionFixedBtn.isChecked()) {
            // A fixed position becomes a one-character range: "4" gives (4, 4).
            String fixedPosition = deletePositionFixedText.getText().toString();
            if (fixedPosition.isEmpty()) {
                return null;
            }
            try {
                int pos = Integer.valueOf(fixedPosition);
                return new Pair<>(pos, pos);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if (deletePositionCustomBtn.isChecked()) {
            String customStart = deletePositionCustomStartText.getText().toString();
            String customEnd = deletePositionCustomLastText.getText().toString();

            if (customStart.isEmpty() || customEnd.isEmpty()) {
                return null;
            }

            try {
                int startCustom = Integer.valueOf(customStart);
                int endCustom = Integer.valueOf(customEnd);

                if (startCustom > endCustom) {
                    return null;
                }
                return new Pair<>(startCustom, endCustom);
            } catch (NumberFormatException e) {
                return null;
            }

        }

        return null;
    }

    /**
     * Gets the new extension or the empty string if it should be deleted. Returns null if the extension remains the same.
     *
     * @return the new extension, or null when the extension option is off
     */
    public String getExtension() {

        // When the switch is on, the text is returned exactly as typed, with no dot or spaces
        // removed here.
        if (this.extensionSwitch == null || this.extensionText == null || this.extensionText.getText() == null) {
            return null;
        }

        if (!this.extensionSwitch.isChecked()) {
            return null;
        }
        return this.extensionText.getText().toString();
    }

    private void getEnabledOptions() {
        // Reads the enabled-option settings on a new background thread, then passes the result to
        // setEnabledOptions on the main thread through mHandler, because the root layouts may only
        // be changed there. It runs once per onCreateView.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final EnabledRenameOptions options = SettingsUtils.getEnabledOptions(mContext);
                if (mHandler == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEnabledOptions(options);
                    }
                });
            }
        }).start();
    }

    private void initFormatViews(ViewGroup viewGroup) {
        // Sets up the format list as a horizontal RecyclerView. The adapter callback routes every
        // format change into updateUI, so editing the format refreshes the sample the same way
        // option changes do. mWarningIcon is bound here because updateSample toggles it.
        mWarningIcon = viewGroup.findViewById(R.id.warningIcon);
        mFormatRecyclerView = viewGroup.findViewById(R.id.formatRecyclerView);
        mFormatAdapter = new CustomFormatAdapter(getActivity(), new CustomFormatAdapter.IFormatCallback() {
            @Override
            public void onFormatChanged() {
                updateUI();
            }
        });
        mFormatRecyclerView.setAdapter(mFormatAdapter);
        mFormatRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mFormatRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void loadConfiguration(final Configuration configuration) {
        // Does nothing if the fragment is not attached or if onCreateView has not yet created
        // mHandler. Otherwise the whole load is posted to the main thread, so callers on any
        // thread may use it, and the load runs after any UI work already queued.
        if (!isAdded()) {
            return;
        }
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // clearAll first switches every option off, so an option missing from the
                // configuration stays off; most loaders only switch options on. Each setChecked
                // and setText during the load fires the listeners, so the sample is rebuilt many
                // times, and once more at the end.
                clearAll();
                // clearAll has just emptied the adapter, so the configuration's format units
                // replace it entirely.
                mFormatAdapter.setUnits(configuration.getFormatUnits());
                for (BaseUnit unit : configuration.getModifierUnits()) {
                    // The type selects the loader, and the cast must match it. Unknown types are
                    // skipped.
                    switch (unit.getType()) {
                        case BaseUnit.TYPE_REMOVE_AT_POSITION: {
                            loadRemoveAtPositionUnit((RemoveAtPositionUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_REMOVE: {
                            loadRemoveUnit((RemoveUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_REMOVE_MULTIPLE: {
                            loadRemoveMultipleUnit((RemoveMultipleUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_REMOVE_BY_REGEX: {
                            loadRemoveByRegexUnit((RemoveByRegexUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_REPLACE: {
                            loadReplaceUnit((ReplaceUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_ADD_AT_POSITION: {
                            loadAddAtPositionUnit((AddAtPositionUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_CAPITALIZATION: {
                            loadChangeCaseUnit((ChangeCaseUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_TRIM: {
                            loadTrimUnit((TrimUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_REMOVE_BY_TYPE: {
                            loadRemoveByTypeUnit((RemoveByTypeUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_REPLACE_BY_REGEX: {
                            loadReplaceByRegexUnit((ReplaceRegexUnit) unit);
                            break;
                        }
                        case BaseUnit.TYPE_REPLACE_AT_POSITION: {
                            loadReplaceAtPositionUnit((ReplaceAtPositionUnit) unit);
                            break;
                        }
                    }
                }

                // A null extension leaves the switch off, as clearAll set it. An empty string
                // turns the switch on with an empty field.
                if (configuration.getExtension() != null) {
                    extensionSwitch.setChecked(true);
                    extensionText.setText(configuration.getExtension());
                }
                updateUI();
            }
        });
    }

    private void initRenameViews(ViewGroup viewGroup) {

        // Binds every option widget. It then attaches mWatcher to each text field, the switch
        // listener to each switch, and the check listener to each radio button and to the case
        // check box. It makes the four delete-position buttons act as one choice and finally
        // creates the shared RegexDialog. Each id must exist in the inflated layout, because the
        // bound views are used right away.
        extensionRootLayout = viewGroup.findViewById(R.id.extensionRootLayout);
        capRootLayout = viewGroup.findViewById(R.id.capitalizationRootLayout);
        addAtPositionRootLayout = viewGroup.findViewById(R.id.addAtPositionRootLayout);
        trimRootLayout = viewGroup.findViewById(R.id.trimRootLayout);
        removeCharRootLayout = viewGroup.findViewById(R.id.removeCharRootLayout);
        removeCharsRootLayout = viewGroup.findViewById(R.id.removeCharsRootLayout);
        removeByTypeRootLayout = viewGroup.findViewById(R.id.removeByTypeRootLayout);
        removeAtPositionRootLayout = viewGroup.findViewById(R.id.removeAtPositionRootLayout);
        removeRegexRootLayout = viewGroup.findViewById(R.id.removeRegexRootLayout);
        replaceRootLayout = viewGroup.findViewById(R.id.replaceRootLayout);
        replaceRegexRootLayout = viewGroup.findViewById(R.id.replaceRegexRootLayout);
        sampleInputText = viewGroup.findViewById(R.id.sampleInput);
        sampleOutputText = viewGroup.findViewById(R.id.sampleOutput);
        trimSwitch = viewGroup.findViewById(R.id.trimSwitch);
        trimLayout = viewGroup.findViewById(R.id.trimLayout);
        trimGroup = viewGroup.findViewById(R.id.trimGroup);
        trimStartEndBtn = viewGroup.findViewById(R.id.startEndBtn);
        trimAllBtn = viewGroup.findViewById(R.id.allBtn);
        deletePositionSwitch = viewGroup.findViewById(R.id.deletePositionSwitch);

        deletePositionLayout = viewGroup.findViewById(R.id.deletePositionLayout);
        deletePositionStartBtn = viewGroup.findViewById(R.id.firstPositionBtn);
        deletePositionLastBtn = viewGroup.findViewById(R.id.lastPositionBtn);
        deletePositionFixedBtn = viewGroup.findViewById(R.id.fixedPositionBtn);
        deletePositionCustomBtn = viewGroup.findViewById(R.id.customPositionBtn);
        deletePositionStartText = viewGroup.findViewById(R.id.firstPositionEditText);
        deletePositionLastText = viewGroup.findViewById(R.id.lastPositionEditText);
        deletePositionFixedText = viewGroup.findViewById(R.id.fixedPositionEditText);
        deletePositionCustomStartText = viewGroup.findViewById(R.id.customPositionStartEditText);
        deletePositionCustomLastText = viewGroup.findViewById(R.id.customPositionLastEditText);

        // Every field that feeds getDeletePosition gets the watcher, so typing a position rebuilds
        // the sample at once.
        deletePositionStartText.addTextChangedListener(mWatcher);
        deletePositionLastText.addTextChangedListener(mWatcher);
        deletePositionFixedText.addTextChangedListener(mWatcher);
        deletePositionCustomStartText.addTextChangedListener(mWatcher);
        deletePositionCustomLastText.addTextChangedListener(mWatcher);

        deleteTypeSwitch = viewGroup.findViewById(R.id.deleteTypeSwitch);
        deleteTypeLayout = viewGroup.findViewById(R.id.deleteTypeLayout);
        digitsBtn = viewGroup.findViewById(R.id.digitsButton);
        lettersBtn = viewGroup.findViewById(R.id.lettersButton);
        nonDigitsBtn = viewGroup.findViewById(R.id.nonDigitsButton);
        nonLettersBtn = viewGroup.findViewById(R.id.nonLettersButton);

        deleteSwitch = viewGroup.findViewById(R.id.deleteSwitch);
        deleteLayout = viewGroup.findViewById(R.id.deleteLayout);
        deleteText = viewGroup.findViewById(R.id.deleteText);
        deleteText.addTextChangedListener(mWatcher);

        deleteMultipleSwitch = viewGroup.findViewById(R.id.deleteMultipleSwitch);
        deleteMultipleLayout = viewGroup.findViewById(R.id.deleteMultipleLayout);
        deleteMultipleText = viewGroup.findViewById(R.id.deleteMultipleText);
        deleteMultipleText.addTextChangedListener(mWatcher);

        deleteRegexSwitch = viewGroup.findViewById(R.id.deleteRegexSwitch);
        deleteRegexLayout = viewGroup.findViewById(R.id.deleteRegexLayout);
        deleteRegexText = viewGroup.findViewById(R.id.deleteRegexText);
        deleteRegexBtn = viewGroup.findViewById(R.id.removeRegexBtn);
        deleteRegexText.addTextChangedListener(mWatcher);

        // Opens the shared RegexDialog. Taps are ignored before the dialog exists and while it is
        // already showing, so a double tap opens one dialog, not two.
        deleteRegexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRegexDialog == null) {
                    return;
                }
                if (mRegexDialog.isShowing()) {
                    return;
                }
                mRegexDialog.show();
            }
        });


        replaceSwitch = viewGroup.findViewById(R.id.replaceSwitch);
        replaceLayout = viewGroup.findViewById(R.id.replaceLayout);
        replaceSrcText = viewGroup.findViewById(R.id.replaceSrcText);
        replaceDstText = viewGroup.findViewById(R.id.replaceDstText);

        replaceSrcText.addTextChangedListener(mWatcher);
        replaceDstText.addTextChangedListener(mWatcher);


        replaceRegexBtn = viewGroup.findViewById(R.id.replaceRegexBtn);
        // Behaves like the remove-regex button and opens the same dialog instance.
        replaceRegexBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRegexDialog == null) {
                    return;
                }
                if (mRegexDialog.isShowing()) {
                    return;
                }
                mRegexDialog.show();
            }
        });

        replaceRegexSwitch = viewGroup.findViewById(R.id.replaceRegexSwitch);
        replaceRegexLayout = viewGroup.findViewById(R.id.replaceRegexLayout);
        replaceRegexSrcText = viewGroup.findViewById(R.id.replaceRegexSrcText);
        replaceRegexDstText = viewGroup.findViewById(R.id.replaceRegexDstText);

        replaceRegexSrcText.addTextChangedListener(mWatcher);
        replaceRegexDstText.addTextChangedListener(mWatcher);

        replacePositionSwitch = viewGroup.findViewById(R.id.replacePositionSwitch);
        replacePositionLayout = viewGroup.findViewById(R.id.replacePositionLayout);
        replacePositionCharText = viewGroup.findViewById(R.id.replacePositionCharText);
        replacePositionPosText = viewGroup.findViewById(R.id.replacePositionText);

        replacePositionCharText.addTextChangedListener(mWatcher);
        replacePositionPosText.addTextChangedListener(mWatcher);

        replaceAtPositionStartBtn = viewGroup.findViewById(R.id.replaceCharStartRadioBtn);
        replaceAtPositionEndBtn = viewGroup.findViewById(R.id.replaceCharEndRadioBtn);

        extensionSwitch = viewGroup.findViewById(R.id.extensionSwitch);
        extensionLayout = viewGroup.findViewById(R.id.extensionLayout);
        extensionText = viewGroup.findViewById(R.id.extensionText);

        extensionText.addTextChangedListener(mWatcher);

        capSwitch = viewGroup.findViewById(R.id.capSwitch);
        capLayout = viewGroup.findViewById(R.id.capLayout);
        capGroup = viewGroup.findViewById(R.id.capGroup);
        upperButton = viewGroup.findViewById(R.id.upperButton);
        lowerButton = viewGroup.findViewById(R.id.lowerButton);
        sentenceButton = viewGroup.findViewById(R.id.sentenceCaseButton);
        camelButton = viewGroup.findViewById(R.id.camelCaseButton);
        titleButton = viewGroup.findViewById(R.id.titleCaseButton);
        caseExtensionCheckBox = viewGroup.findViewById(R.id.extensionCaseCheckBox);

        addAtPositionSwitch = viewGroup.findViewById(R.id.addAtPositionSwitch);
        addAtPositionLayout = viewGroup.findViewById(R.id.addAtPositionLayout);
        addAtPositionText = viewGroup.findViewById(R.id.addAtPositionText);
        addAtPositionCharactersText = viewGroup.findViewById(R.id.addAtPositionCharText);
        addAtPositionStartBtn = viewGroup.findViewById(R.id.addCharStartRadioBtn);
        addAtPositionEndBtn = viewGroup.findViewById(R.id.addCharEndRadioBtn);

        addAtPositionText.addTextChangedListener(mWatcher);
        addAtPositionCharactersText.addTextChangedListener(mWatcher);


        // Every switch shares one listener, which uses the switch id to find the panel to show or
        // hide.
        trimSwitch.setOnCheckedChangeListener(renameSwitchListener);

        deletePositionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteMultipleSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteTypeSwitch.setOnCheckedChangeListener(renameSwitchListener);
        deleteRegexSwitch.setOnCheckedChangeListener(renameSwitchListener);
        replaceSwitch.setOnCheckedChangeListener(renameSwitchListener);
        replacePositionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        replaceRegexSwitch.setOnCheckedChangeListener(renameSwitchListener);
        extensionSwitch.setOnCheckedChangeListener(renameSwitchListener);
        capSwitch.setOnCheckedChangeListener(renameSwitchListener);
        addAtPositionSwitch.setOnCheckedChangeListener(renameSwitchListener);


        // The radio buttons and the case check box only trigger a rebuild; their values are read
        // later by the add methods.
        lowerButton.setOnCheckedChangeListener(renameCheckBoxListener);
        upperButton.setOnCheckedChangeListener(renameCheckBoxListener);
        sentenceButton.setOnCheckedChangeListener(renameCheckBoxListener);
        camelButton.setOnCheckedChangeListener(renameCheckBoxListener);
        caseExtensionCheckBox.setOnCheckedChangeListener(renameCheckBoxListener);
        titleButton.setOnCheckedChangeListener(renameCheckBoxListener);
        trimStartEndBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        trimAllBtn.setOnCheckedChangeListener(renameCheckBoxListener);

        digitsBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        lettersBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        nonDigitsBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        nonLettersBtn.setOnCheckedChangeListener(renameCheckBoxListener);

        addAtPositionStartBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        addAtPositionEndBtn.setOnCheckedChangeListener(renameCheckBoxListener);

        replaceAtPositionStartBtn.setOnCheckedChangeListener(renameCheckBoxListener);
        replaceAtPositionEndBtn.setOnCheckedChangeListener(renameCheckBoxListener);

        // Makes the four delete-position buttons act as a single choice. The tapped mode is
        // checked, the other three are unchecked, and only the tapped mode's fields are enabled.
        // It runs both on user taps and on performClick from loadRemoveAtPositionUnit and
        // clearAll. Example: tapping custom enables the two custom fields and disables the first,
        // last and fixed fields.
        final View.OnClickListener positionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.firstPositionBtn: {
                        deletePositionStartBtn.setChecked(true);
                        deletePositionLastBtn.setChecked(false);
                        deletePositionFixedBtn.setChecked(false);
                        deletePositionCustomBtn.setChecked(false);
                        deletePositionStartText.setEnabled(true);
                        deletePositionLastText.setEnabled(false);
                        deletePositionFixedText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);
                        break;
                    }
                    case R.id.lastPositionBtn: {
                        deletePositionStartBtn.setChecked(false);
                        deletePositionLastBtn.setChecked(true);
                        deletePositionFixedBtn.setChecked(false);
                        deletePositionCustomBtn.setChecked(false);
                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(true);
                        deletePositionFixedText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);

                        break;
                    }
                    case R.id.fixedPositionBtn: {
                        deletePositionStartBtn.setChecked(false);
                        deletePositionLastBtn.setChecked(false);
                        deletePositionFixedBtn.setChecked(true);
                        deletePositionCustomBtn.setChecked(false);
                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(false);
                        deletePositionFixedText.setEnabled(true);
                        deletePositionCustomStartText.setEnabled(false);
                        deletePositionCustomLastText.setEnabled(false);

                        break;
                    }
                    case R.id.customPositionBtn: {
                        deletePositionStartBtn.setChecked(false);
                        deletePositionLastBtn.setChecked(false);
                        deletePositionFixedBtn.setChecked(false);
                        deletePositionCustomBtn.setChecked(true);
                        deletePositionStartText.setEnabled(false);
                        deletePositionLastText.setEnabled(false);
                        deletePositionFixedText.setEnabled(false);
                        deletePositionCustomStartText.setEnabled(true);
                        deletePositionCustomLastText.setEnabled(true);
                        break;
                    }
                }
                updateUI();
            }
        };
        deletePositionStartBtn.setOnClickListener(positionClickListener);
        deletePositionLastBtn.setOnClickListener(positionClickListener);
        deletePositionFixedBtn.setOnClickListener(positionClickListener);
        deletePositionCustomBtn.setOnClickListener(positionClickListener);

        // setChecked fires the switch listener only when the state changes, so these calls hide a
        // panel only if the layout starts that switch as on.
        trimSwitch.setChecked(false);
        deleteSwitch.setChecked(false);
        replaceSwitch.setChecked(false);

        // Setup RegexDialog to use it when necessary.
        mRegexDialog = new RegexDialog(getActivity());

    }

    /**
     * GONE rather than INVISIBLE, so a hidden panel takes up no space in the layout.
     */
    private void show(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the UI of the fragment. Should be called when units or configuration start, stop being or change.
     */
    private void updateUI() {
        // Every rebuild path funnels through here into updateSample.
        updateSample();
    }

    public void clearAll() {
        // Switches off each option that is on and resets its fields to defaults; options that are
        // already off are left as they are. It needs onCreateView to have run, since the adapter
        // and views are used directly. The final updateUI covers the case where no option was on
        // and only the format list changed.
        mFormatAdapter.clearUnits();

        // Lower case is checked as the default, which matches the fallback in
        // addCapitalizationUnit.
        if (capSwitch.isChecked()) {
            capSwitch.setChecked(false);
            upperButton.setChecked(false);
            lowerButton.setChecked(true);
            caseExtensionCheckBox.setChecked(false);
        }
        if (extensionSwitch.isChecked()) {
            extensionSwitch.setChecked(false);
            extensionText.setText("");
        }
        if (addAtPositionSwitch.isChecked()) {
            addAtPositionSwitch.setChecked(false);
            addAtPositionCharactersText.setText("");
            addAtPositionText.setText("");
            addAtPositionStartBtn.setChecked(true);
        }
        // Start-and-end becomes the default trim choice, which is the one addTrimUnit tests first.
        if (trimSwitch.isChecked()) {
            trimSwitch.setChecked(false);
            trimStartEndBtn.setChecked(true);
        }
        if (deleteSwitch.isChecked()) {
            deleteSwitch.setChecked(false);
            deleteText.setText("");
        }
        if (deleteMultipleSwitch.isChecked()) {
            deleteMultipleSwitch.setChecked(false);
            deleteMultipleText.setText("");
        }
        // Only the switch goes off; the type buttons keep their last choice.
        if (deleteTypeSwitch.isChecked()) {
            deleteTypeSwitch.setChecked(false);

        }
        if (deletePositionSwitch.isChecked()) {
            deletePositionSwitch.setChecked(false);
            // Resets to the "first" mode with empty fields, as a tap on it does.
            deletePositionStartBtn.performClick();
            deletePositionLastBtn.setChecked(false);
            deletePositionCustomBtn.setChecked(false);
            deletePositionStartText.setText("");
            deletePositionLastText.setText("");
            deletePositionCustomStartText.setText("");
            deletePositionCustomLastText.setText("");
            deletePositionFixedText.setText("");
        }
        if (deleteRegexSwitch.isChecked()) {
            deleteRegexSwitch.setChecked(false);
            deleteRegexText.setText("");
        }
        if (replaceSwitch.isChecked()) {
            replaceSwitch.setChecked(false);
            replaceSrcText.setText("");
            replaceDstText.setText("");
        }
        if (replaceRegexSwitch.isChecked()) {
            replaceRegexSwitch.setChecked(false);
            replaceRegexSrcText.setText("");
            replaceRegexDstText.setText("");
        }
        if (replacePositionSwitch.isChecked()) {
            replacePositionSwitch.setChecked(false);
            replacePositionCharText.setText("");
            replacePositionPosText.setText("");
            // Start is the default direction here, as it is for add-at-position above.
            replaceAtPositionStartBtn.setChecked(true);

        }
        updateUI();
    }

    public Configuration getConfiguration() {
        // Builds the Configuration afresh from the current widgets on every call.
        return buildConfiguration();
    }

    public void updateSample() {
        // While MainActivity.LOCK is set, no sample work happens at all.
        if (MainActivity.LOCK.get()) {
            return;
        }
        final Configuration configuration = buildConfiguration();
        // An empty format list counts as invalid. The warning icon is shown, a short toast
        // appears, the output view reads "Invalid Format", and MainActivity is not asked for a
        // sample. Because this runs on every change, the toast repeats for each edit while the
        // format stays empty. The Configuration built here is used only for this check.
        if (configuration.getFormatUnits().isEmpty()) {
            mWarningIcon.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, "Invalid Format.", Toast.LENGTH_SHORT).show();
            sampleOutputText.setText("Invalid Format");
            return;
        }

        mWarningIcon.setVisibility(View.GONE);

        // getActivity returns null once the fragment is detached, and the cast expects the host to
        // be MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (null != activity) {
            activity.updateSample();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {

        // The order matters. mContext and mHandler are set first. initFormatViews must come before
        // initRenameViews, because any switch that changes state during initRenameViews calls
        // updateSample, which reads mFormatAdapter and mWarningIcon. getEnabledOptions runs last,
        // once the root layouts it toggles are bound.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_operation, viewGroup, false);
        mContext = getActivity().getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        initFormatViews(vg);
        initRenameViews(vg);

        getEnabledOptions();

        return vg;
    }

    public boolean isValidConfiguration() {
        // Builds a fresh Configuration and returns its own isValid result; no widget is changed.
        return buildConfiguration().isValid();
    }

    public void setEnabledOptions(EnabledRenameOptions options) {
        // Shows or hides each option's whole root layout from the settings flags. A hidden option
        // keeps its switch state, and the add methods do not look at visibility, so a switched-on
        // option that is hidden still adds its unit.
        extensionRootLayout.setVisibility(options.isExtension() ? View.VISIBLE : View.GONE);
        capRootLayout.setVisibility(options.isCapitalization() ? View.VISIBLE : View.GONE);
        addAtPositionRootLayout.setVisibility(options.isAddAtPosition() ? View.VISIBLE : View.GONE);
        trimRootLayout.setVisibility(options.isTrim() ? View.VISIBLE : View.GONE);
        removeCharRootLayout.setVisibility(options.isRemoveCharacter() ? View.VISIBLE : View.GONE);
        removeCharsRootLayout.setVisibility(options.isRemoveCharacters() ? View.VISIBLE : View.GONE);
        removeByTypeRootLayout.setVisibility(options.isRemoveByType() ? View.VISIBLE : View.GONE);
        removeAtPositionRootLayout.setVisibility(options.isRemoveAtPosition() ? View.VISIBLE : View.GONE);
        removeRegexRootLayout.setVisibility(options.isRemoveRegex() ? View.VISIBLE : View.GONE);
        replaceRootLayout.setVisibility(options.isReplace() ? View.VISIBLE : View.GONE);
        replaceRegexRootLayout.setVisibility(options.isReplaceRegex() ? View.VISIBLE : View.GONE);
    }
}
