/*
 * Replaces regular-expression matches in a name with destChars by passing both to
 * StringUtils.replaceCharactersByRegex. RemoveByRegexUnit calls the same helper with an empty
 * replacement. pattern and destChars are the exposed fields written by buildExtras. build and
 * buildSample return null, so this unit works only through apply.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.helpers.StringUtils;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class ReplaceRegexUnit extends BaseUnit {

    @Expose
    private String pattern;

    @Expose
    private String destChars;

    public ReplaceRegexUnit() {
        type = TYPE_REPLACE_BY_REGEX;
    }

    /**
     * Stores chars as destChars. The second argument is the replacement, not something to match.
     */
    public ReplaceRegexUnit(String pattern, String chars) {
        type = TYPE_REPLACE_BY_REGEX;
        this.pattern = pattern;
        this.destChars = chars;
    }

    @Override
    public String apply(String fileName, Context context) {
        // Both fields go to the helper as stored, including null after the no-argument
        // constructor, and nothing is checked here.
        return StringUtils.replaceCharactersByRegex(fileName, pattern, destChars);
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
        return "Replace by Regex";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public String getDestChars() {
        return destChars;
    }

    public String getPattern() {
        return pattern;
    }

    public void setDestChars(String destChars) {
        this.destChars = destChars;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
