/*
 * Yields the current name of a file or directory as one part of a new name, read by build from the
 * StorageFile passed in. buildSample returns the same value as build, so the preview matches the
 * result. The unit keeps no settings, and apply returns null, so it contributes only through
 * build.
 */
package com.garrovo.utils.renamerpro.operation.units.format;

import android.content.Context;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.FileUtils;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;

public class OriginalNameUnit extends BaseUnit {

    public OriginalNameUnit() {
        type = TYPE_ORIGINAL_NAME;
    }

    @Override
    public String apply(String fileName, Context context) {
        return null;
    }

    @Override
    public String build(StorageFile mFile, int position, Context context) {
        // Files lose their extension; directories keep their complete name.
        if (mFile.isFile()) {
            return FileUtils.stripExtension(mFile.getName());
        } else {
            return mFile.getName();
        }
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
        return "Original Name";
    }

    @Override
    public int getTypeImage() {
        return R.drawable.ic_file_48dp;
    }
}
