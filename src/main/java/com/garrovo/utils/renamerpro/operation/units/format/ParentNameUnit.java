/*
 * Yields the name of a file's containing directory as one part of a new name. build returns an
 * empty string when there is no parent or the parent's name is null. buildSample swaps that empty
 * result for a visible placeholder. The unit keeps no settings, and apply returns null.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;

public class ParentNameUnit extends BaseUnit {

    public ParentNameUnit() {
        type = TYPE_PARENT_NAME;
    }

    @Override
    public String apply(String fileName, Context context) {
        return null;
    }

    @Override
    public String build(StorageFile mFile, int position, Context context) {
        StorageFile parent = mFile.getParentFile();
        if (parent != null) {
            // Parent directory name, whole, as OriginalNameUnit keeps folder names.
            String parentName = parent.getName();
            if (parentName != null) {
                return parentName;
            }
        }
        return "";
    }

    @Override
    public String buildSample(StorageFile mFile, int position, Context context) {
        // build never returns null here, so isEmpty cannot throw. A file without a parent previews
        // as "[Parent]" while build gives an empty part.
        String parentName = build(mFile, position, context);
        return parentName.isEmpty() ? "[Parent]" : parentName;
    }

    @Override
    public String buildExtras() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    @Override
    public String getDisplayText() {
        return "Parent Name";
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_file_48dp;
    }
}
