package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class RemoveByTypeUnit extends BaseUnit {

    public static final int DELETE_TYPE_DIGITS = 1;
    public static final int DELETE_TYPE_LETTERS = 2;
    public static final int DELETE_TYPE_NON_DIGITS = 3;
    public static final int DELETE_TYPE_NON_LETTERS = 4;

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
        // The literals 1 to 4 equal the DELETE_TYPE constants; any other value returns the name
        // unchanged. Every class also covers '.'. For "a1.b2":
        // case 1 gives "ab", case 2 "12", case 3 "1.2", case 4 "a.b".
        switch (mDeleteType) {
            case 1:
                fileName = fileName.replaceAll("[\\d.]", "");
                break;

            case 2:
                fileName = fileName.replaceAll("[A-Za-z.]", "");
                break;

            case 3:
                fileName = fileName.replaceAll("[^\\d.]", "");
                break;

            case 4:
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
        // An unknown delete type yields an empty label.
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
