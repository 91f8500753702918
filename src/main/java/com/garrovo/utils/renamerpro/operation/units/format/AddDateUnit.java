/*
 * Formats a file's last-modified time into a name fragment. dateUnits is a comma-separated list of
 * SimpleDateFormat pieces where "0" marks an unused slot. buildDateFormat joins the used pieces
 * with separator into one pattern, which both build and getDisplayText start from. Both fields are
 * serialized through @Expose.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddDateUnit extends BaseUnit {

    /**
     * Holds the comma-separated pattern pieces; any entry equal to "0" is skipped by
     * buildDateFormat.
     */
    @Expose
    private String dateUnits;

    @Expose
    private String separator;

    public String getDateUnits() {
        return dateUnits;
    }

    public void setDateUnits(String dateUnits) {
        this.dateUnits = dateUnits;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public String getDisplayText() {
        String dateUnit = buildDateFormat();
        if (dateUnit == null || dateUnit.isEmpty()) {
            return null;
        }
        // Returns null when every date field is "0", since the joined pattern is then null.
        return dateUnit.replace(",", separator);
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_calendar;
    }

    @Override
    public String apply(String item, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile file, int index, Context context) {
        return build(file, index, context);
    }


    @Override
    public String build(StorageFile file, int index, Context context) {
        String format = buildDateFormat();
        SimpleDateFormat sdf;
        try {
            // Both an invalid pattern and a null pattern (every field "0") make this constructor
            // throw; either way the unit yields an empty string.
            sdf = new SimpleDateFormat(format);
            format.replace("_SEPARATOR_", separator);
        } catch (Exception e) {
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        // Uses the file's last-modified time in the default time zone given by
        // Calendar.getInstance.
        calendar.setTimeInMillis(file.getLastModified());

        return sdf.format(calendar.getTime());

    }

    /**
     * Builds string format for date in SimpleDateFormat type
     * Non zero fields + desired separator
     * last separator is trimmed
     *
     * @return date format string, or null if no field is set
     */
    public String buildDateFormat() {
        String dateFormat = new String();
        String[] nonZeroUnits = dateUnits.split(",");
        for (String nonZeroUnit : nonZeroUnits) {
            if (!nonZeroUnit.equals("0")) {
                dateFormat += (nonZeroUnit + separator);
            }
        }
        // When every entry is "0", nothing was appended and the method reports null.
        if (dateFormat.isEmpty()) {
            return null;
        }
        // Cuts at the last separator. With dateUnits "yyyy,0,dd" and separator "-", the loop
        // builds "yyyy-dd-" and this returns "yyyy-dd".
        return dateFormat.substring(0, dateFormat.lastIndexOf(separator));
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJson(this);
    }

    /**
     * Takes the pattern pieces and the separator; the no-argument constructor below is the one
     * Gson uses and leaves both fields null until they are read or set.
     */
    public AddDateUnit(String dateUnits, String separator) {
        type = TYPE_DATE;
        this.dateUnits = dateUnits;
        this.separator = separator;
    }

    public AddDateUnit() {
        type = TYPE_DATE;
    }

}
