/*
 * Produces a sequence number for each file from start, step and the file's batch index, optionally
 * left-padded with zeros to a minimum width. All three settings are serialized through @Expose.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class AddIndexUnit extends BaseUnit {

    @Expose
    private int start;
    @Expose
    private int zeroPadding;
    @Expose
    private int step;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getZeroPadding() {
        return zeroPadding;

    }

    public void setZeroPadding(int zeroPadding) {
        this.zeroPadding = zeroPadding;
    }

    @Override
    public String getDisplayText() {
        // Lists start, step and padding in that order, which differs from the constructor's
        // parameter order of start, zeroPadding, step.
        return String.format("%d, %d, %d", start, step, zeroPadding);
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_indexing;
    }

    @Override
    public String apply(String item, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile file, int index, Context context) {
        return build(file, index, context);
    }

    @Override
    public String build(StorageFile file, int index, Context context) {
        // With index 3, step 2 and start 1 this gives 7; with zeroPadding 3 the loop below adds
        // two zeros, giving "007".
        int toReturn = (index * step) + start;
        String sReturn = String.valueOf(toReturn);

        // A padding of 0 means no padding; a number already as long as zeroPadding or longer is
        // returned unchanged, because zeroToAdd is then not positive.
        if (zeroPadding != 0) {
            int numberLen = String.valueOf(toReturn).length();
            int zeroToAdd = zeroPadding - numberLen;
            if (zeroToAdd >= 0) {
                for (int i = 0; i < zeroToAdd; i++) {
                    sReturn = '0' + sReturn;
                }
            }
        }

        return sReturn;
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    public AddIndexUnit(int start, int zeroPadding, int step) {
        type = TYPE_INDEX;
        this.start = start;
        this.zeroPadding = zeroPadding;
        this.step = step;
    }

    public AddIndexUnit() {
        type = TYPE_INDEX;

    }

}
