/*
 * Inserts a file's size into a new name, in the unit selected by unit, from bytes to gigabytes.
 * build passes the conversion to FileUtils.getSize, and only the unit code is serialized.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class AddSizeUnit extends BaseUnit {

    /**
     * Unit codes; any value outside 1 to 4 is labelled as bytes by both getDisplayText and
     * buildSample.
     */
    public static final int SIZE_B = 1;
    public static final int SIZE_KB = 2;
    public static final int SIZE_MB = 3;
    public static final int SIZE_GB = 4;

    @Expose
    private int unit = SIZE_B;

    public int getUnit() {
        return unit;
    }

    @Override
    public String getDisplayText() {
        switch (unit) {
            case SIZE_KB:
                return "KB";
            case SIZE_MB:
                return "MB";
            case SIZE_GB:
                return "GB";
            case SIZE_B:
            default:
                return "B";
        }
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_size_unit;
    }

    @Override
    public String apply(String item, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile file, int index, Context context) {
        // A reported size of 0 gets a bracketed unit label instead of a number, so such an entry
        // previews as, for example, [KB].
        if (file.getSize() != 0) {
            return build(file, index, context);
        }
        switch (unit) {
            case SIZE_KB:
                return "[KB]";
            case SIZE_MB:
                return "[MB]";
            case SIZE_GB:
                return "[GB]";
            case SIZE_B:
            default:
                return "[B]";
        }
    }

    @Override
    public String build(StorageFile file, int index, Context context) {
        // When isFile is false, the unit contributes an empty string instead of a size.
        if (file.isFile()) {
            return String.valueOf(FileUtils.getSize(file, unit));
        } else {
            return "";
        }
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    public AddSizeUnit() {
        type = TYPE_SIZE;
    }

    public AddSizeUnit(int unit) {
        type = TYPE_SIZE;
        this.unit = unit;
    }

}
