/*
 * Deletes the parts of a name that match a stored regular expression by calling
 * StringUtils.replaceCharactersByRegex with an empty replacement. ReplaceRegexUnit calls the same
 * helper with its own replacement. The pattern is this unit's one exposed field. build and
 * buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.helpers.StringUtils;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class RemoveByRegexUnit extends BaseUnit {

    @Expose
    private String mPattern;

    public RemoveByRegexUnit() {
        type = TYPE_REMOVE_BY_REGEX;
    }

    public RemoveByRegexUnit(String pattern) {
        type = TYPE_REMOVE_BY_REGEX;
        mPattern = pattern;
    }

    @Override
    public String apply(String fileName, Context context) {
        // A null pattern, as after the no-argument constructor, returns the name unchanged without
        // calling the helper.
        if (mPattern != null) {
            fileName = StringUtils.replaceCharactersByRegex(fileName, mPattern, "");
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
        return "Rm. By Reg.";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public String getPattern() {
        return mPattern;
    }

    public void setPattern(String pattern) {
        mPattern = pattern;
    }
}
