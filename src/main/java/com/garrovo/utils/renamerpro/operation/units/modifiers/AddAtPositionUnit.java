/*
 * Inserts a string into an existing name through apply, at an index counted from the start or from
 * the end. The index, direction and inserted text are exposed fields that buildExtras writes to
 * JSON. When position is negative, apply stores the converted position and fromStart on the unit,
 * so the change lasts for later calls and for serialization. build and buildSample return null.
 */
package com.garrovo.utils.renamerpro.operation.units.modifiers;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class AddAtPositionUnit extends BaseUnit {

    /**
     * Defaults to true, so a unit made by the no-argument constructor counts from the start.
     */
    @Expose
    private boolean fromStart = true;

    @Expose
    private String characters;
    @Expose
    private int position;

    public AddAtPositionUnit() {
        type = TYPE_ADD_AT_POSITION;
    }

    public AddAtPositionUnit(int position, boolean fromStart, String characters) {
        type = TYPE_ADD_AT_POSITION;
        this.position = position;
        this.fromStart = fromStart;
        this.characters = characters;
    }

    /**
     * Synchronized on the unit because apply may write position and fromStart.
     */
    @Override
    public synchronized String apply(String fileName, Context context) {
        // if user set negative number on input number, then change it to positive number!
        if (position < 0) {
            position *= -1;
            fromStart = false;
        }

        if (fromStart) {
            // From the start, position is the index before which characters go. For "abc" and "X",
            // position 1 gives "aXbc", 3 gives "abcX", and 5 also appends.
            if (position <= fileName.length()) {
                fileName = fileName.substring(0, position).concat(characters).concat(fileName.substring(position));
            } else { // if position is past the end of the file name it will append target characters to file name
                fileName = fileName.concat(characters);
            }
        } else {
            // From the end, position counts characters left of the end. For "abc" and "X", 1 gives
            // "abXc", 0 appends, and a position above the length prepends, so 5 gives "Xabc". A
            // stored -1 reaches this branch as 1.
            if (position <= fileName.length()) {
                fileName = fileName.substring(0, fileName.length() - position).concat(characters).concat(fileName.substring(fileName.length() - position));
            } else {
                fileName = characters.concat(fileName);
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
        return "Add At Pos.";
    }

    @Override
    public int getTypeImage() {
        return 0;
    }

    public String getCharacters() {
        return characters;
    }


    public int getPosition() {
        return position;
    }

    public boolean isFromStart() {
        return fromStart;
    }

    public void setCharacters(String characters) {
        this.characters = characters;
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
