/*
 * Deletes several literal substrings from a name, given as one comma-separated string. apply trims
 * each token and removes all its occurrences, one token after another, so an earlier removal can
 * change what a later token finds.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class RemoveMultipleUnit extends BaseUnit {

    @Expose
    private String deleteChars;

    public RemoveMultipleUnit() {
        type = TYPE_REMOVE_MULTIPLE;
    }

    public RemoveMultipleUnit(String deleteChars) {
        type = TYPE_REMOVE_MULTIPLE;
        this.deleteChars = deleteChars;
    }

    @Override
    public String apply(String fileName, Context context) {
        if (deleteChars != null) {
            // For example, "a, b" on "abcab" removes "a" to give "bcb", then "b" to give "c". A
            // string made only of commas splits into no tokens.
            String[] characters = deleteChars.split(",");
            if (characters.length != 0) {
                for (String str : characters) {
                    if (str != null) {
                        // Emptiness is tested before trimming, so a token of spaces becomes an
                        // empty target. Replacing an empty string with an empty string leaves the
                        // name as it was.
                        if (!str.isEmpty())
                            fileName = fileName.replace(str.trim(), "");
                    }
                }
            }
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
        return "Remove";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public String getDeleteChars() {
        return deleteChars;
    }

    public void setDeleteChars(String deleteChars) {
        this.deleteChars = deleteChars;
    }
}
