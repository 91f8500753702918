package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class RemoveAtPositionUnit extends BaseUnit {

    @Expose
    private int start;
    @Expose
    private int end;


    public RemoveAtPositionUnit() {
        type = TYPE_REMOVE_AT_POSITION;
    }

    public RemoveAtPositionUnit(int start, int end) {
        type = TYPE_REMOVE_AT_POSITION;
        this.start = start;
        this.end = end;
    }

    /**
     * -1 marks start or end as unset. When both are -1 the name is returned unchanged, as it is
     * when an index is not below the name's length.
     */
    @Override
    public String apply(String fileName, Context context) {
        // Only start set: keep from start onward, so "abcdef" with start 2 gives "cdef".
        if (start != -1 && end == -1) { // if user only set the start position and end position equal to -1
            if (start < fileName.length()) // check the start index is smaller than length of current fileName
                // then extract the substring of input fileName
                fileName = fileName.substring(start);
        }

        // Only end set: drop that many trailing characters, so "abcdef" with end 2 gives "abcd".
        if (start == -1 && end != -1) { // if user sets start position to -1 and inputs the end position
            if (end < fileName.length()) // check the end index is smaller than length of current fileName
                // then extract the substring of input fileName
                fileName = fileName.substring(0, fileName.length() - end);
        }

        if (start != -1 && end != -1) { // if user input first and last position!
            if (start < fileName.length()) {
                if (end < fileName.length()) { // check if end index is inside the fileName or not!
                    // Removes indices start through end inclusive: "abcdef", start 1, end 3 gives
                    // "aef".
                    fileName = fileName.substring(0, start).concat(fileName.substring(end + 1)); // concat the first and last sub string
                } else {
                    fileName = fileName.substring(0, start); // keep only the part before start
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
        return "Remove At Pos.";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }
}
