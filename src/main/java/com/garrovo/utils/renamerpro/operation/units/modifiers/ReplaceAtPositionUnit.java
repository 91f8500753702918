/*
 * Overwrites one character of a name with a replacement string through apply, at an index counted
 * from the start or from the end. A negative position, or one not below the name's length, leaves
 * the name unchanged. The position, direction and replacement text are exposed fields for
 * buildExtras. build and buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class ReplaceAtPositionUnit extends BaseUnit {

    /**
     * Defaults to true, so the unit counts from the start after the no-argument constructor.
     */
    @Expose
    private boolean fromStart = true;

    @Expose
    private String chars;
    @Expose
    private int position;

    public ReplaceAtPositionUnit() {
        type = TYPE_REPLACE_AT_POSITION;
    }

    public ReplaceAtPositionUnit(String chars, int position, boolean fromStart) {
        type = TYPE_REPLACE_AT_POSITION;
        this.chars = chars;
        this.position = position;
        this.fromStart = fromStart;
    }

    @Override
    public String apply(String fileName, Context context) {
        if (position < 0) {
            return fileName;
        }

        // Replaces the single character at the position; there is none at the length itself.
        if (fromStart) {
            if (position < fileName.length()) {
                // For example, "abcde" with position 1 and "XY" gives "aXYcde". The replacement
                // may be longer or shorter than the single character it takes out.
                fileName = fileName.substring(0, position).concat(chars).concat(fileName.substring(position + 1));
            }
        } else {
            if (position < fileName.length()) {
                // From the end, position 0 is the last character: "abcde" with 0 and "X" gives
                // "abcdX", and with 1 gives "abcXe".
                fileName = fileName.substring(0, fileName.length() - (position + 1)).concat(chars).concat(fileName.substring(fileName.length() - position));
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
        return "Replace Pos.";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public String getChars() {
        return chars;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFromStart() {
        return fromStart;
    }

    public void setChars(String chars) {
        this.chars = chars;
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
