/*
 * Changes the letter case of a name through apply, which hands the whole string and caseType to
 * StringUtils.applyCase, where each case value gets its meaning. caseType and changeExtension are
 * public and exposed, so buildExtras serializes both. build and buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.helpers.StringUtils;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class ChangeCaseUnit extends BaseUnit {

    /**
     * Stays 0 after the no-argument constructor until setCaseType or a direct assignment sets it.
     */
    @Expose
    public int caseType;

    @Expose
    public boolean changeExtension = false;

    public ChangeCaseUnit() {
        type = TYPE_CAPITALIZATION;
    }

    public ChangeCaseUnit(int caseType, boolean changeExtension) {
        type = TYPE_CAPITALIZATION;
        this.caseType = caseType;
        this.changeExtension = changeExtension;
    }

    /**
     * Returns whatever StringUtils.applyCase gives for the full name, extension included, with no
     * null check on fileName here.
     */
    @Override
    public String apply(String fileName, Context context) {
        return StringUtils.applyCase(fileName, caseType);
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

    public int getCaseType() {
        return caseType;
    }

    public boolean isChangeExtension() {
        return changeExtension;
    }

    public void setCaseType(int caseType) {
        this.caseType = caseType;
    }

    public void setChangeExtension(boolean changeExtension) {
        this.changeExtension = changeExtension;
    }
}
