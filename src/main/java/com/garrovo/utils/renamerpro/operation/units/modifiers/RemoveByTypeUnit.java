/*
 * Deletes one class of characters from a name: digits, ASCII letters, or everything except one of
 * these. mDeleteType picks the class by matching one of the four DELETE_TYPE constants. apply
 * removes the characters with String.replaceAll, and getDisplayText labels the chosen class.
 * mDeleteType is the one exposed field, so buildExtras stores the choice as a number. build and
 * buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class RemoveByTypeUnit extends BaseUnit {

    /**
     * These values are stored in mDeleteType and written as plain numbers by buildExtras, so the
     * saved JSON depends on them.
     */
    public static final int DELETE_TYPE_DIGITS = 1;
    public static final int DELETE_TYPE_LETTERS = 2;
    public static final int DELETE_TYPE_NON_DIGITS = 3;
    public static final int DELETE_TYPE_NON_LETTERS = 4;

    /**
     * Zero after the no-argument constructor, and getDisplayText then returns an empty label.
     */
    @Expose
    private int mDeleteType;

    public RemoveByTypeUnit() {
        type = TYPE_REMOVE_BY_TYPE;
    }

    public RemoveByTypeUnit(int deleteType) {
        type = TYPE_REMOVE_BY_TYPE;
        this.mDeleteType = deleteType;
    }

    @Override
    public String apply(String fileName, Context context) {
        // A value that is no DELETE_TYPE returns the name unchanged. Every class also covers '.'.
        // For "a1.b2": DIGITS gives "ab", LETTERS "12", NON_DIGITS "1.2", NON_LETTERS "a.b".
        switch (mDeleteType) {
            case DELETE_TYPE_DIGITS:
                fileName = fileName.replaceAll("[\\d.]", "");
                break;

            case DELETE_TYPE_LETTERS:
                // Only ASCII A to Z count as letters, so "é1.txt" under LETTERS becomes "é1".
                // Java's \d likewise matches only 0 to 9 by default.
                fileName = fileName.replaceAll("[A-Za-z.]", "");
                break;

            case DELETE_TYPE_NON_DIGITS:
                fileName = fileName.replaceAll("[^\\d.]", "");
                break;

            case DELETE_TYPE_NON_LETTERS:
                fileName = fileName.replaceAll("[^A-Za-z.]", "");
                break;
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
        switch (mDeleteType) {
            case DELETE_TYPE_DIGITS:
                return "Rm. digits";

            case DELETE_TYPE_NON_DIGITS:
                return "Rm. non-digits";

            case DELETE_TYPE_NON_LETTERS:
                return "Rm. non-letters";

            case DELETE_TYPE_LETTERS:
                return "Rm. letters";
        }
        return "";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public int getDeleteType() {
        return mDeleteType;
    }

    public void setDeleteType(int deleteType) {
        this.mDeleteType = deleteType;
    }
}
