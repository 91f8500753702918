/*
 * Marks an entry of type TYPE_ADD with a fixed label and icon. It produces no text, since apply,
 * buildSample, build and buildExtras all return null, and BaseUnit.readUnit has no case that
 * recreates it from stored JSON.
 */
package com.garrovo.utils.renamerpro.operation.units;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;

public class AddUnit extends BaseUnit {

    @Override
    public String getDisplayText() {
        return "New Unit";
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_add_filled;
    }

    @Override
    public String apply(String item, Context context) {
        return null;
    }

    @Override
    public String buildSample(StorageFile file, int index, Context context) {
        return null;
    }

    @Override
    public String build(StorageFile file, int index, Context context) {
        return null;
    }

    @Override
    public String buildExtras() {
        return null;
    }

    public AddUnit() {
        type = TYPE_ADD;
    }
}
