/*
 * Shows the stored preferences as radio buttons and rename options as on/off text views, and
 * writes back what the user changes. onCreate finds every view and wires the click listeners;
 * onStart, which runs after onCreate each time the dialog is shown, loads each stored setting into
 * its buttons. Rename options are read on a background thread and posted to the main thread, and
 * their on/off state is held only in each view's alpha, 1.0 for on and 0.4 for off. applySettings
 * saves changed values through SettingsUtils, tells the callback, and restarts MainActivity when
 * the theme changed.
 */
package com.garrovo.utils.renamerpro.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.MainActivity;
import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.operation.EnabledRenameOptions;
import com.garrovo.utils.renamerpro.tutorial.TutorialDialog;

public class PreferencesDialog extends Dialog
{
    private Context mContext;
    /**
     * Bound to the main looper so the background thread in updateRenameOptions can post view
     * changes back to the UI thread.
     */
    private Handler mHandler;
    /**
     * Kept so a second tap on the tutorial button can dismiss the tutorial still showing before
     * opening a new one.
     */
    private TutorialDialog mTutorialDialog;
    /**
     * May stay null; every call in applySettings checks it first, so changes are still saved when
     * no callback was set.
     */
    private SettingsCallback mCallback;
    private RadioButton mAutoBtn;
    private RadioButton mLightBtn;
    private RadioButton mDarkBtn;
    private RadioButton mFilesBtn;
    private RadioButton mFoldersBtn;
    private RadioButton mFilesAndFoldersBtn;
    private RadioButton mFontSmallBtn;
    private RadioButton mFontMediumBtn;
    private RadioButton mFontLargeBtn;
    private RadioButton mThumbSmallBtn;
    private RadioButton mThumbMediumBtn;
    private RadioButton mThumbLargeBtn;
    private RadioButton mShowHiddenBtn;
    private RadioButton mHideHiddenBtn;
    private RadioButton mResetBtn;
    private RadioButton mNoResetBtn;
    /**
     * These text views act as toggles: their alpha, set only by updateOption, is the sole record
     * of whether each rename option is on.
     */
    private TextView caseText;
    private TextView extensionText;
    private TextView addCharText;
    private TextView trimText;
    private TextView removeCharText;
    private TextView removeCharsText;
    private TextView removeByTypeText;
    private TextView removeAtPositionText;
    private TextView removeRegexText;
    private TextView replaceText;
    private TextView replaceRegexText;
    private Button mApplyBtn;
    private Button mCancelBtn;
    private Button mTutorialBtn;

    public PreferencesDialog(Context context)
    {
        super(context);
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs every time the dialog is shown, so choices left unapplied on a previous showing are
        // replaced by the stored values. Each update method returns early if its views are still
        // null.
        updateTheme();
        updateSelection();
        updateHiddenFiles();
        updateFont();
        updateThumb();
        updateResetOptions();
        updateRenameOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.preferences_fragment);

        // set window geometry
        if(this.getWindow() != null)
        {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sizes the window to 99% of screen width and 95% of height, truncated to int; e.g. a
            // 1080 by 2400 display gives 1069 by 2280.
            getWindow().setLayout(
                (int)((mContext.getResources().getDisplayMetrics().widthPixels) * 0.99),
                (int)((mContext.getResources().getDisplayMetrics().heightPixels) * 0.95));
        }

        // initialize theme buttons
        mAutoBtn         = this.findViewById(R.id.autoBtn);
        mLightBtn        = this.findViewById(R.id.lightBtn);
        mDarkBtn         = this.findViewById(R.id.darkBtn);

        // initialize selection buttons
        mFoldersBtn       = this.findViewById(R.id.foldersBtn);
        mFilesBtn         = this.findViewById(R.id.filesBtn);
        mFilesAndFoldersBtn = this.findViewById(R.id.filesFoldersBtn);

        // initialize hidden buttons
        mShowHiddenBtn   = this.findViewById(R.id.showBtn);
        mHideHiddenBtn   = this.findViewById(R.id.hideBtn);

        // initialize font size buttons
        mFontSmallBtn    = this.findViewById(R.id.smallFontBtn);
        mFontMediumBtn   = this.findViewById(R.id.mediumFontBtn);
        mFontLargeBtn    = this.findViewById(R.id.largeFontBtn);

        // initialize thumbnail size buttons
        mThumbSmallBtn   = this.findViewById(R.id.smallThumbBtn);
        mThumbMediumBtn  = this.findViewById(R.id.mediumThumbBtn);
        mThumbLargeBtn   = this.findViewById(R.id.largeThumbBtn);

        // initialize option reset buttons
        mResetBtn        = this.findViewById(R.id.resetBtn);
        mNoResetBtn      = this.findViewById(R.id.noResetBtn);

        // initialize rename option buttons
        caseText         = this.findViewById(R.id.caseOptionBtn);
        extensionText    = this.findViewById(R.id.extensionOptionBtn);
        addCharText      = this.findViewById(R.id.addCharOptionBtn);
        trimText         = this.findViewById(R.id.trimOptionBtn);
        removeCharText   = this.findViewById(R.id.removeCharOptionBtn);
        removeCharsText  = this.findViewById(R.id.removeMultipleCharOptionBtn);
        removeByTypeText = this.findViewById(R.id.removeTypeOptionBtn);
        removeAtPositionText = this.findViewById(R.id.removeAtPositionOptionBtn);
        removeRegexText      = this.findViewById(R.id.removeRegexOptionBtn);
        replaceText          = this.findViewById(R.id.replaceCharOptionBtn);
        replaceRegexText     = this.findViewById(R.id.replaceRegexOptionBtn);

        // Must run after the text views above are found, since it attaches a listener to each of
        // them.
        setRenameOptionsListener();

        // set up apply btn click listener
        mApplyBtn = this.findViewById(R.id.applyButton);
        mApplyBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                applySettings();
            }
        });

        // set up cancel btn click listener
        mCancelBtn = this.findViewById(R.id.cancelButton);
        mCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        // set up tutorial btn click listener
        mTutorialBtn = this.findViewById(R.id.tutorialBtn);
        mTutorialBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismissing before the field is overwritten keeps this dialog from leaving an
                // earlier tutorial on screen with no reference to it.
                if(mTutorialDialog != null && mTutorialDialog.isShowing())
                {
                    mTutorialDialog.dismiss();
                }

                mTutorialDialog = new TutorialDialog(mContext);
                mTutorialDialog.show();
            }
        });
    }

    private void setRenameOptionsListener()
    {
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Exact float comparison works because updateOption only ever sets 1.0f or .4f. A
                // view whose stored state has not arrived yet keeps its layout alpha, so with the
                // default of 1.0 it counts as on and the first tap turns it off.
                boolean enabled = view.getAlpha() == 1.0f;
                updateOption(view, !enabled);
            }
        };

        caseText.setOnClickListener(onClickListener);
        extensionText.setOnClickListener(onClickListener);
        addCharText.setOnClickListener(onClickListener);
        trimText.setOnClickListener(onClickListener);
        removeCharText.setOnClickListener(onClickListener);
        removeCharsText.setOnClickListener(onClickListener);
        removeByTypeText.setOnClickListener(onClickListener);
        removeAtPositionText.setOnClickListener(onClickListener);
        removeRegexText.setOnClickListener(onClickListener);
        replaceText.setOnClickListener(onClickListener);
        replaceRegexText.setOnClickListener(onClickListener);
    }

    /**
     * Checks the button for the stored theme; a stored value matching none of the three cases
     * leaves the buttons as they are.
     */
    private void updateTheme()
    {
        if(mAutoBtn == null ||
           mLightBtn == null ||
           mDarkBtn == null)
            return;

        switch(SettingsUtils.getTheme(mContext))
        {
            // auto
            case SettingsUtils.THEME_AUTO:
            {
                mAutoBtn.setChecked(true);
                break;
            }

            // light
            case SettingsUtils.THEME_LIGHT:
            {
                mLightBtn.setChecked(true);
                break;
            }

            // dark
            case SettingsUtils.THEME_DARK:
            {
                mDarkBtn.setChecked(true);
                break;
            }
        }
    }

    /**
     * Same pattern as updateTheme for the files, folders, or both selection.
     */
    private void updateSelection()
    {
        if(mFilesBtn == null ||
           mFoldersBtn == null ||
           mFilesAndFoldersBtn == null)
            return;

        switch(SettingsUtils.getSelection(mContext))
        {
            // files
            case SettingsUtils.SELECTION_FILES:
            {
                mFilesBtn.setChecked(true);
                break;
            }

            // folders
            case SettingsUtils.SELECTION_FOLDERS:
            {
                mFoldersBtn.setChecked(true);
                break;
            }

            // files and folders
            case SettingsUtils.SELECTION_FILES_AND_FOLDERS:
            {
                mFilesAndFoldersBtn.setChecked(true);
                break;
            }
        }
    }

    /**
     * A stored true checks show, false checks hide, so one of the pair is always set.
     */
    private void updateHiddenFiles()
    {
        if(mShowHiddenBtn == null ||
           mHideHiddenBtn == null)
            return;

        // set hidden files
        if(SettingsUtils.getShowHiddenFiles(mContext))
        {
            mShowHiddenBtn.setChecked(true);
        }
        else
        {
            mHideHiddenBtn.setChecked(true);
        }
    }

    /**
     * Font sizes use the shared SMALL, MEDIUM and LARGE constants, the same ones updateThumb uses
     * for thumbnails.
     */
    private void updateFont()
    {
        if(mFontSmallBtn == null ||
           mFontMediumBtn == null ||
           mFontLargeBtn == null)
            return;

        switch(SettingsUtils.getFont(mContext))
        {
            // small
            case SettingsUtils.SMALL:
            {
                mFontSmallBtn.setChecked(true);
                break;
            }

            // medium
            case SettingsUtils.MEDIUM:
            {
                mFontMediumBtn.setChecked(true);
                break;
            }

            // large
            case SettingsUtils.LARGE:
            {
                mFontLargeBtn.setChecked(true);
                break;
            }
        }
    }

    private void updateThumb()
    {
        if(mThumbSmallBtn == null ||
           mThumbMediumBtn == null ||
           mThumbLargeBtn == null)
            return;

        switch(SettingsUtils.getThumb(mContext))
        {
            // small
            case SettingsUtils.SMALL:
            {
                mThumbSmallBtn.setChecked(true);
                break;
            }

            // medium
            case SettingsUtils.MEDIUM:
            {
                mThumbMediumBtn.setChecked(true);
                break;
            }

            // large
            case SettingsUtils.LARGE:
            {
                mThumbLargeBtn.setChecked(true);
                break;
            }
        }
    }

    /**
     * Checks reset when the stored flag is true, otherwise no reset.
     */
    private void updateResetOptions()
    {
        if(mResetBtn == null ||
           mNoResetBtn == null)
            return;

        if(SettingsUtils.getResetOptions(mContext))
        {
            mResetBtn.setChecked(true);
        }
        else
        {
            mNoResetBtn.setChecked(true);
        }
    }

    /**
     * Reading the enabled options happens off the UI thread; until the posted runnable runs, the
     * text views keep their current alpha, so applying before then saves whatever those alphas
     * show.
     */
    private void updateRenameOptions()
    {
        // Copied into a final local so the anonymous Runnable can use it.
        final Context context = mContext;

        // create a new thread
        new Thread(new Runnable()
        {
            public void run()
            {
                // do the heavy work
                final EnabledRenameOptions option = SettingsUtils.getEnabledOptions(context);

                // write the results to the main thread
                if(mHandler != null)
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the main thread via mHandler, as view changes must; each
                            // option's flag maps to one text view.
                            updateOption(caseText, option.isCapitalization());
                            updateOption(extensionText, option.isExtension());
                            updateOption(addCharText, option.isAddAtPosition());
                            updateOption(trimText, option.isTrim());
                            updateOption(removeCharText, option.isRemoveCharacter());
                            updateOption(removeCharsText, option.isRemoveCharacters());
                            updateOption(removeByTypeText, option.isRemoveByType());
                            updateOption(removeAtPositionText,option.isRemoveAtPosition());
                            updateOption(removeRegexText, option.isRemoveRegex());
                            updateOption(replaceText, option.isReplace());
                            updateOption(replaceRegexText, option.isReplaceRegex());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Both branches keep the view enabled so it stays clickable; only alpha differs, and alpha is
     * what the click listener and applySettings read back.
     */
    private void updateOption(View view, boolean enabled)
    {
        if(enabled)
        {
            view.setEnabled(true);
            view.setAlpha(1.0f);
        }
        else
        {
            view.setEnabled(true);
            view.setAlpha(.4f);
        }
    }

    /**
     * Reads the checked buttons, saves each setting that differs from its stored value, and
     * notifies the callback for each one. If any theme, selection, font or thumbnail button is
     * null it returns without saving or dismissing.
     */
    private void applySettings()
    {
        if(mAutoBtn == null ||
           mLightBtn == null ||
           mDarkBtn == null ||
           mFilesBtn == null ||
           mFoldersBtn == null ||
           mFilesAndFoldersBtn == null ||
           mFontSmallBtn == null ||
           mFontMediumBtn == null ||
           mFontLargeBtn == null ||
           mThumbSmallBtn == null ||
           mThumbMediumBtn == null ||
           mThumbLargeBtn == null)
            return;

        // determine theme
        int theme = SettingsUtils.THEME_AUTO;

        // If no theme button is checked the default stays THEME_AUTO; likewise selection falls
        // back to files and folders, and font and thumbnail to MEDIUM.
        if(mAutoBtn.isChecked())
        {
            theme = SettingsUtils.THEME_AUTO;
        }
        else if(mLightBtn.isChecked())
        {
            theme = SettingsUtils.THEME_LIGHT;
        }
        else if(mDarkBtn.isChecked())
        {
            theme = SettingsUtils.THEME_DARK;
        }

        // determine selection
        int selection = SettingsUtils.SELECTION_FILES_AND_FOLDERS;
        // Folders is tested before files, so if both were somehow checked the result would be
        // SELECTION_FOLDERS.
        if(mFoldersBtn.isChecked())
        {
            selection = SettingsUtils.SELECTION_FOLDERS;
        }
        else if(mFilesBtn.isChecked())
        {
            selection = SettingsUtils.SELECTION_FILES;
        }
        else if(mFilesAndFoldersBtn.isChecked())
        {
            selection = SettingsUtils.SELECTION_FILES_AND_FOLDERS;
        }

        // determine font size
        int font = SettingsUtils.MEDIUM;
        if(mFontSmallBtn.isChecked())
        {
            font = SettingsUtils.SMALL;
        }
        else if(mFontMediumBtn.isChecked())
        {
            font = SettingsUtils.MEDIUM;
        }
        else if(mFontLargeBtn.isChecked())
        {
            font = SettingsUtils.LARGE;
        }

        // determine thumbnail size
        int thumb = SettingsUtils.MEDIUM;
        if(mThumbSmallBtn.isChecked())
        {
            thumb = SettingsUtils.SMALL;
        }
        else if(mThumbMediumBtn.isChecked())
        {
            thumb = SettingsUtils.MEDIUM;
        }
        else if(mThumbLargeBtn.isChecked())
        {
            thumb = SettingsUtils.LARGE;
        }

        // determine hidden files
        boolean showHiddenFiles = mShowHiddenBtn.isChecked();


        // determine reset options
        boolean resetOptions = mResetBtn.isChecked();

        // determine change in selection
        if (selection != SettingsUtils.getSelection(mContext))
        {
            // Only a changed value is saved and reported; picking the stored selection again fires
            // no onSelectionChanged. The same compare, save, notify order repeats for hidden
            // files, font, thumbnail and reset.
            SettingsUtils.setSelection(mContext, selection);

            if(mCallback != null)
            {
                mCallback.onSelectionChanged(selection);
            }
        }

        // determined change in hidden files
        if (showHiddenFiles != SettingsUtils.getShowHiddenFiles(mContext))
        {
            // Saved before the callback fires, so a listener that reads SettingsUtils sees the new
            // value.
            SettingsUtils.setShowHiddenFiles(mContext, showHiddenFiles);

            if(mCallback != null)
            {
                mCallback.onShowHiddenChanged(showHiddenFiles);
            }
        }

        // determine change in font size
        if (font != SettingsUtils.getFont(mContext))
        {
            // Font is read from the same preference the preview list uses for its text size.
            SettingsUtils.setFont(mContext, font);

            if(mCallback != null)
            {
                mCallback.onFontChanged(font);
            }
        }

        // determine change in thumb size
        if (thumb != SettingsUtils.getThumb(mContext))
        {
            SettingsUtils.setThumb(mContext, thumb);

            if(mCallback != null)
            {
                mCallback.onThumbChanged(thumb);
            }
        }

        // determine change in reset option
        if(resetOptions != SettingsUtils.getResetOptions(mContext))
        {
            // Reset choice saved as a plain boolean from mResetBtn's checked state.
            SettingsUtils.setResetOptions(mContext, resetOptions);

            if(mCallback != null)
            {
                mCallback.onResetChanged(resetOptions);
            }
        }

        // get a preference option object
        final EnabledRenameOptions enabledRenameOptions = new EnabledRenameOptions();

        // determine the enabled rename options
        enabledRenameOptions.setCapitalization(caseText.getAlpha() == 1.0f);
        // An alpha of exactly 1.0 means enabled; the 0.4 alpha set by updateOption means disabled.
        enabledRenameOptions.setExtension(extensionText.getAlpha() == 1.0f);
        enabledRenameOptions.setAddAtPosition(addCharText.getAlpha() == 1.0f);
        enabledRenameOptions.setTrim(trimText.getAlpha() == 1.0f);
        enabledRenameOptions.setRemoveCharacter(removeCharText.getAlpha() == 1.0f);
        enabledRenameOptions.setRemoveCharacters(removeCharsText.getAlpha() == 1.0f);
        enabledRenameOptions.setRemoveByType(removeByTypeText.getAlpha() == 1.0f);
        enabledRenameOptions.setRemoveAtPosition(removeAtPositionText.getAlpha() == 1.0f);
        enabledRenameOptions.setRemoveRegex(removeRegexText.getAlpha() == 1.0f);
        enabledRenameOptions.setReplace(replaceText.getAlpha() == 1.0f);
        enabledRenameOptions.setReplaceRegex(replaceRegexText.getAlpha() == 1.0f);

        // save whatever has changed
        SettingsUtils.setEnabledRenameOptions(mContext, enabledRenameOptions);
        // Unlike the other settings, rename options are saved and reported on every apply, even
        // when nothing changed.
        if(mCallback != null)
        {
            mCallback.onRenameOptionsChanged(enabledRenameOptions);
        }

        // determine if we need to restart the app
        if (theme != SettingsUtils.getTheme(mContext))
        {
            // The theme is saved before MainActivity is started, and after every other setting, so
            // the started activity reads the new theme and the other new values.
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and clears any
            // activities above it.
            SettingsUtils.setTheme(mContext, theme);

            Intent i = new Intent(mContext, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("theme", true);
            mContext.startActivity(i);
        }

        // Reached on every path past the null guard, whether or not anything changed or the theme
        // restart was started.
        this.dismiss();
    }

    public void setCallback(SettingsCallback callback)
    {
        mCallback = callback;
    }

    /**
     * Each method used in applySettings fires after its matching value has been written through
     * SettingsUtils, once per apply and only when that value changed; onRenameOptionsChanged fires
     * on every apply.
     */
    public interface SettingsCallback
    {
        void onShowHiddenChanged(boolean showHidden);
        void onSortChanged(int sortOption, int orderOption);
        void onResetChanged(boolean reset);
        void onSelectionChanged(int selection);
        void onFontChanged(int font);
        void onThumbChanged(int thumb);
        void onRenameOptionsChanged(EnabledRenameOptions enabledOptions);
    }
}
