/*
 * Removes spaces from a name through apply, either only at its ends or everywhere. The choice
 * comes from comparing trimType with RenameOperation.TRIM_START_END. trimType is public and is the
 * one exposed field for buildExtras. build and buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.RenameOperation;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class TrimUnit extends BaseUnit {

    /**
     * Zero after the no-argument constructor, which removes all spaces unless TRIM_START_END
     * itself is zero.
     */
    @Expose
    public int trimType;

    public TrimUnit() {
        type = TYPE_TRIM;
    }

    public TrimUnit(int trimType) {
        type = TYPE_TRIM;
        this.trimType = trimType;
    }

    @Override
    public String apply(String fileName, Context context) {
        // TRIM_START_END strips only leading and trailing whitespace. Any other value removes every
        // plain space anywhere but keeps tabs. Example: " a b " gives "a b" for TRIM_START_END and
        // "ab" otherwise.
        if (trimType == RenameOperation.TRIM_START_END) {
            // String.trim strips every character up to U+0020 from both ends, so tabs and line
            // breaks at the ends go too, while inner spaces stay.
            fileName = fileName.trim();
        } else {
            fileName = fileName.replace(" ", "");
        }

        return fileName;
    }

    @Override
    public String build(StorageFile mFile, int position, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile mFile, int position, Context context) {
        return null;
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    @Override
    public String getDisplayText() {
        return "Add";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public int getTrimType() {
        return trimType;
    }

    public void setTrimType(int trimType) {
        this.trimType = trimType;
    }
}
