/*
 * Supplies a fixed, user-chosen piece of text as one part of a new file name. The text lives in
 * mText, which build, buildSample, getDisplayText and getText all return unchanged. It is the only
 * field this class exposes to the JSON from buildExtras. apply returns null, so this unit
 * contributes only through build.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class AddTextUnit extends BaseUnit {
    /**
     * Null after the no-argument constructor until setText runs, and build then yields null.
     */
    @Expose
    private String mText;

    public AddTextUnit() {
        type = TYPE_TEXT;
    }

    public AddTextUnit(String text) {
        type = TYPE_TEXT;
        mText = text;
    }

    @Override
    public String apply(String fileName, Context context) {
        return null;
    }

    @Override
    public String build(StorageFile mFile, int position, Context context) {
        return mText;
    }

    @Override
    public String buildSample(StorageFile mFile, int position, Context context) {
        return build(mFile, position, context);
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    @Override
    public String getDisplayText() {
        return mText;
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_text;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
