/*
 * Lets the user pick one date unit and, for year, month, day and hour, one of its pattern
 * variants, then returns the resulting pattern string through DateUnitInterface. The unit passed
 * in sets the starting radio selections in onCreate. The unit group listener stores a generic kind
 * such as MONTH in mUnit, and updateFormat then shows that kind's variant group and replaces mUnit
 * with the pattern of the checked variant. The variant group listener reruns updateFormat with the
 * current mUnit, so updateFormat accepts both generic kinds and concrete patterns. Select hands
 * mUnit to the callback and closes the dialog; cancel only closes it.
 */
package com.garrovo.utils.renamerpro.date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.garrovo.utils.renamerpro.R;

public class DateUnitDialog extends Dialog{

    // constants for date units
    public static final String UNIT_NONE = "0";

    public static final String UNIT_YEAR_YYYY = "yyyy";
    public static final String UNIT_YEAR_YY = "yy";

    public static final String UNIT_MONTH_MM = "MM"; // 01 - 12
    public static final String UNIT_MONTH_MMM = "MMM"; // Jan - Dec
    public static final String UNIT_MONTH_MMMM = "MMMM";// January - December

    public static final String UNIT_DAY_DD = "dd"; // 01 - 31
    public static final String UNIT_DAY_EEE = "EEE"; // Mon - Sun
    public static final String UNIT_DAY_EEEE = "EEEE"; // Monday - Sunday

    public static final String UNIT_HOUR_HH = "HH"; // 0 - 23
    /**
     * Unlike the others, this value holds "hh" plus the AM/PM marker "a" with a space, so 12-hour
     * output keeps its half-day text.
     */
    public static final String UNIT_HOUR_hh = "hh a"; // 1 - 12 with a

    public static final String UNIT_MINUTE = "mm";
    public static final String UNIT_SECOND = "ss";
    public static final String UNIT_MILLISECOND = "SSSS";

    /**
     * Generic kinds sit in mUnit only between a unit-group change and the updateFormat call that
     * follows, which always replaces them with a concrete pattern.
     */
    private static final String UNIT_YEAR = "YEAR";
    private static final String UNIT_MONTH = "MONTH";
    private static final String UNIT_DAY = "DAY";
    private static final String UNIT_HOUR = "HOUR";

    // radio button groups
    private RadioGroup mUnitGroup;
    private RelativeLayout mFormatLayout;
    private RadioGroup mYearFormatGroup, mMonthFormatGroup, mDayFormatGroup, mHourFormatGroup;
    private RadioButton mYearYYYYBtn, mYearYYBtn,
            mMonthMMBtn, mMonthMMMBtn, mMonthMMMMBtn,
            mDayDDBtn, mDayEEEBtn, mDayEEEEBtn,
            mHourHHBtn, mHourHhaBtn;

    /**
     * Current selection: it starts as the caller's unit, briefly holds a generic kind after a unit
     * change, and is what Select returns.
     */
    private String mUnit;

    private DateUnitInterface mCallback;

    public DateUnitDialog(Context context, String unit, DateUnitInterface callback) {
        super(context);
        mUnit = unit;
        mCallback = callback;
    }

    /**
     * Accepts either a generic kind or a concrete pattern, since both land in the same case. It
     * shows only the matching variant group and rewrites mUnit from that group's buttons, ignoring
     * which concrete pattern was passed in.
     */
    private void updateFormat(String unit) {
        switch (unit) {
            case UNIT_YEAR:
            case UNIT_YEAR_YY:
            case UNIT_YEAR_YYYY:
                // show date def layout
                mFormatLayout.setVisibility(View.VISIBLE);

                // show the year format group and hide the other groups
                mYearFormatGroup.setVisibility(View.VISIBLE);
                mMonthFormatGroup.setVisibility(View.GONE);
                mDayFormatGroup.setVisibility(View.GONE);
                // Reading the checked button rather than the argument lets a variant change take
                // effect; with neither year button checked, the else branch falls back to yy.
                mHourFormatGroup.setVisibility(View.GONE);

                // get the year format
                if (mYearYYYYBtn.isChecked())
                    mUnit = UNIT_YEAR_YYYY;
                else
                    mUnit = UNIT_YEAR_YY;
                break;

            case UNIT_MONTH:
            case UNIT_MONTH_MM:
            case UNIT_MONTH_MMM:
            case UNIT_MONTH_MMMM:
                // show date def layout
                mFormatLayout.setVisibility(View.VISIBLE);

                // show the month format group and hide the other groups
                mYearFormatGroup.setVisibility(View.GONE);
                mMonthFormatGroup.setVisibility(View.VISIBLE);
                mDayFormatGroup.setVisibility(View.GONE);
                // MM is tested first, then MMM, and MMMM is the fallback, so with no variant
                // checked the full month name is chosen.
                mHourFormatGroup.setVisibility(View.GONE);

                // get the month format
                if (mMonthMMBtn.isChecked())
                    mUnit = UNIT_MONTH_MM;
                else if (mMonthMMMBtn.isChecked())
                    mUnit = UNIT_MONTH_MMM;
                else
                    mUnit = UNIT_MONTH_MMMM;
                break;

            case UNIT_DAY:
            case UNIT_DAY_DD:
            case UNIT_DAY_EEE:
            case UNIT_DAY_EEEE:
                // show date def layout
                mFormatLayout.setVisibility(View.VISIBLE);

                // show the day format group and hide the other groups
                mYearFormatGroup.setVisibility(View.GONE);
                mMonthFormatGroup.setVisibility(View.GONE);
                mDayFormatGroup.setVisibility(View.VISIBLE);
                // With neither DD nor EEE checked, the result is EEEE.
                mHourFormatGroup.setVisibility(View.GONE);

                // get the day format
                if (mDayDDBtn.isChecked())
                    mUnit = UNIT_DAY_DD;
                else if (mDayEEEBtn.isChecked())
                    mUnit = UNIT_DAY_EEE;
                else
                    mUnit = UNIT_DAY_EEEE;
                break;

            case UNIT_HOUR:
            case UNIT_HOUR_HH:
            case UNIT_HOUR_hh:
                // show date def layout
                mFormatLayout.setVisibility(View.VISIBLE);

                // show the hour format group and hide the other groups
                mYearFormatGroup.setVisibility(View.GONE);
                mMonthFormatGroup.setVisibility(View.GONE);
                mDayFormatGroup.setVisibility(View.GONE);
                // HH when that button is checked, otherwise the 12-hour "hh a".
                mHourFormatGroup.setVisibility(View.VISIBLE);

                // get the hour format
                if (mHourHHBtn.isChecked())
                    mUnit = UNIT_HOUR_HH;
                else
                    mUnit = UNIT_HOUR_hh;
                break;

            // Minute, second, millisecond and none have no variants, so mUnit stays as set and the
            // variant area is hidden.
            default:
                // hide the date format layout
                mFormatLayout.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.date_unit_dialog);
        // Clears the default dialog window background so only the inflated layout's own drawing
        // shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // layout objects
        mUnitGroup = findViewById(R.id.unitsGroup);
        mFormatLayout = findViewById(R.id.dateFormatLayout);
        mYearFormatGroup = findViewById(R.id.yearFormatGroup);
        mMonthFormatGroup = findViewById(R.id.monthFormatGroup);
        mDayFormatGroup = findViewById(R.id.dayFormatGroup);
        mHourFormatGroup = findViewById(R.id.hourFormatGroup);
        mYearYYYYBtn = findViewById(R.id.yearFormatYYYY);
        mYearYYBtn = findViewById(R.id.yearFormatYY);
        mMonthMMBtn = findViewById(R.id.monthFormatMM);
        mMonthMMMBtn = findViewById(R.id.monthFormatMMM);
        mMonthMMMMBtn = findViewById(R.id.monthFormatMMMM);
        mDayDDBtn = findViewById(R.id.dayFormatDD);
        mDayEEEBtn = findViewById(R.id.dayFormatEEE);
        mDayEEEEBtn = findViewById(R.id.dayFormatEEEE);
        mHourHHBtn = findViewById(R.id.hourFormatHH);
        mHourHhaBtn = findViewById(R.id.hourFormathha);

        // cancel button
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // select button
        findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on every Select, so a callback must have been given; the dialog then
                // dismisses itself.
                mCallback.onUnitSelected(mUnit);
                dismiss();
            }
        });

        // date unit group
        mUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // get selected unit
                switch (checkedId) {
                    // Year, month, day and hour store a generic kind for updateFormat to resolve;
                    // the other radios store their final pattern directly.
                    case R.id.yearRadioBtn:
                        mUnit = UNIT_YEAR;
                        break;
                    case R.id.monthRadioBtn:
                        mUnit = UNIT_MONTH;
                        break;
                    case R.id.dayRadioBtn:
                        mUnit = UNIT_DAY;
                        break;
                    case R.id.hourRadioBtn:
                        mUnit = UNIT_HOUR;
                        break;
                    case R.id.minutesRadioBtn:
                        mUnit = UNIT_MINUTE;
                        break;
                    case R.id.secondsRadioBtn:
                        mUnit = UNIT_SECOND;
                        break;
                    case R.id.millisecondsRadioBtn:
                        mUnit = UNIT_MILLISECOND;
                        break;
                    case R.id.noneRadioBtn:
                        mUnit = UNIT_NONE;
                        break;
                }

                // update the format layout
                updateFormat(mUnit);
            }
        });

        // One listener serves all four variant groups. It ignores the checked id and lets
        // updateFormat reread the buttons of whichever group matches mUnit.
        RadioGroup.OnCheckedChangeListener formatListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // update the format layout
                updateFormat(mUnit);
            }
        };

        // Both listeners are registered before the default selection below, so checks there that
        // change a group's selection run the same path as user clicks.
        mYearFormatGroup.setOnCheckedChangeListener(formatListener);
        mMonthFormatGroup.setOnCheckedChangeListener(formatListener);
        mDayFormatGroup.setOnCheckedChangeListener(formatListener);
        mHourFormatGroup.setOnCheckedChangeListener(formatListener);

        // check the default unit
        switch (mUnit) {
            case UNIT_NONE:
                mUnitGroup.check(R.id.noneRadioBtn);
                break;

            case UNIT_YEAR_YYYY:
                mUnitGroup.check(R.id.yearRadioBtn);
                mYearFormatGroup.check(R.id.yearFormatYYYY);
                break;

            case UNIT_YEAR_YY:
                mUnitGroup.check(R.id.yearRadioBtn);
                mYearFormatGroup.check(R.id.yearFormatYY);
                break;

            case UNIT_MONTH_MM:
                mUnitGroup.check(R.id.monthRadioBtn);
                mMonthFormatGroup.check(R.id.monthFormatMM);
                break;

            // Trace for "MMM": checking the month radio sets mUnit to MONTH, and updateFormat
            // resolves it from the current month buttons. Checking the MMM button then fires the
            // variant listener, and updateFormat sets mUnit to MMM. The unit is checked before its
            // variant so that mUnit ends as the variant.
            case UNIT_MONTH_MMM:
                mUnitGroup.check(R.id.monthRadioBtn);
                mMonthFormatGroup.check(R.id.monthFormatMMM);
                break;

            case UNIT_MONTH_MMMM:
                mUnitGroup.check(R.id.monthRadioBtn);
                mMonthFormatGroup.check(R.id.monthFormatMMMM);
                break;

            case UNIT_DAY_DD:
                mUnitGroup.check(R.id.dayRadioBtn);
                mDayFormatGroup.check(R.id.dayFormatDD);
                break;
            case UNIT_DAY_EEE:
                mUnitGroup.check(R.id.dayRadioBtn);
                mDayFormatGroup.check(R.id.dayFormatEEE);
                break;

            case UNIT_DAY_EEEE:
                mUnitGroup.check(R.id.dayRadioBtn);
                mDayFormatGroup.check(R.id.dayFormatEEEE);
                break;

            case UNIT_HOUR_HH:
                mUnitGroup.check(R.id.hourRadioBtn);
                mHourFormatGroup.check(R.id.hourFormatHH);
                break;

            case UNIT_HOUR_hh:
                mUnitGroup.check(R.id.hourRadioBtn);
                mHourFormatGroup.check(R.id.hourFormathha);
                break;

            // Minute, second and millisecond have no variants, so only the unit radio is checked.
            // A unit matching no case checks nothing and leaves mUnit as given.
            case UNIT_MINUTE:
                mUnitGroup.check(R.id.minutesRadioBtn);
                break;

            case UNIT_SECOND:
                mUnitGroup.check(R.id.secondsRadioBtn);
                break;

            case UNIT_MILLISECOND:
                mUnitGroup.check(R.id.millisecondsRadioBtn);
                break;
        }
    }

    // callback for the selected date unit
    public interface DateUnitInterface {
        /**
         * Receives mUnit as it stands when Select is pressed.
         */
        void onUnitSelected(String unit);
    }
}
