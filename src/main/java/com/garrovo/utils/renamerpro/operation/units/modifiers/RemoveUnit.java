/*
 * Deletes every occurrence of one literal string from a name through apply. deleteChars is its one
 * exposed setting, and build and buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class RemoveUnit extends BaseUnit {

    @Expose
    private String deleteChars;

    public RemoveUnit() {
        type = TYPE_REMOVE;
    }

    public RemoveUnit(String deleteChars) {
        type = TYPE_REMOVE;
        this.deleteChars = deleteChars;
    }

    @Override
    public String apply(String fileName, Context context) {
        // Matching is literal, not regex: "a.b.c" with "." gives "abc". A null deleteChars returns
        // the name unchanged, and an empty one removes nothing, because an empty target is swapped
        // for an empty string.
        return deleteChars != null ? fileName.replace(deleteChars, "") : fileName;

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
