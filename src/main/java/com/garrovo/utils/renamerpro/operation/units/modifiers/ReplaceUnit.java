/*
 * Swaps every literal occurrence of one string in a name for another through apply, using
 * String.replace. The source and target strings are the exposed fields written by buildExtras.
 * build and buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class ReplaceUnit extends BaseUnit {

    @Expose
    private String replaceSrcChars;

    @Expose
    private String replaceDstChars;

    public ReplaceUnit() {
        type = TYPE_REPLACE;
    }

    /**
     * srcChars is the text that gets matched, and destChars is the text that replaces it.
     */
    public ReplaceUnit(String srcChars, String destChars) {
        type = TYPE_REPLACE;
        this.replaceSrcChars = srcChars;
        this.replaceDstChars = destChars;
    }

    @Override
    public String apply(String fileName, Context context) {
        // String.replace throws NullPointerException on a null argument, so both fields must be
        // set before apply runs. Matches are taken left to right without overlap: "aaa" with "aa"
        // to "b" gives "ba".
        return fileName.replace(replaceSrcChars, replaceDstChars);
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
        return "Replace";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public String getReplaceDstChars() {
        return replaceDstChars;
    }

    public String getReplaceSrcChars() {
        return replaceSrcChars;
    }

    public void setReplaceDstChars(String replaceDstChars) {
        this.replaceDstChars = replaceDstChars;
    }

    public void setReplaceSrcChars(String replaceSrcChars) {
        this.replaceSrcChars = replaceSrcChars;
    }
}
