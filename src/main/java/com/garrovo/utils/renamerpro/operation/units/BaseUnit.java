/*
 * Defines what every rename unit shares: an id, a numeric type code, text produced for a file
 * through build or buildSample, and settings serialized to JSON by buildExtras. The type constants
 * at the bottom drive three switches. getTypeText and getSpinnerTypeText map them to labels, and
 * readUnit maps them to a concrete subclass and rebuilds it from the JSON that buildExtras wrote.
 * Recreating a unit therefore needs both its type code and its JSON. A new type has to be added to
 * the constants, both label switches and readUnit together.
 */
package com.garrovo.utils.renamerpro.operation.units;

import android.content.Context;

import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.units.format.AddAudioUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddDateUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddExifUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddIndexUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddRandomUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddSizeUnit;
import com.garrovo.utils.renamerpro.operation.units.format.AddTextUnit;
import com.garrovo.utils.renamerpro.operation.units.format.OriginalNameUnit;
import com.garrovo.utils.renamerpro.operation.units.format.ParentNameUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.AddAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ChangeCaseUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveByRegexUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveByTypeUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveMultipleUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.RemoveUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceAtPositionUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceRegexUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.ReplaceUnit;
import com.garrovo.utils.renamerpro.operation.units.modifiers.TrimUnit;
import com.google.gson.Gson;

public abstract class BaseUnit {

    int id = -1;

    protected int type;

    /**
     * Gives a short summary of the unit's settings; subclasses may return null, as AddDateUnit
     * does when every date field is "0".
     */
    public abstract String getDisplayText();

    /**
     * Transforms an existing name; every format unit in this document returns null here and does
     * its work through build instead.
     */
    public abstract String apply(String item, Context context);

    /**
     * Produces the text shown in a preview; units that would have to read file content, such as
     * the EXIF and audio units, return their key in brackets instead of the real value.
     */
    public abstract String buildSample(StorageFile file, int index, Context context);

    /**
     * Produces this unit's part of the new name for one file; index is the file's position in the
     * batch and drives counters such as AddIndexUnit.
     */
    public abstract String build(StorageFile file, int index, Context context);

    /**
     * The JSON returned here is what readUnit expects as its extra argument, paired with
     * getType().
     */
    public abstract String buildExtras();

    /**
     * Returns the drawable resource id of the icon for this unit.
     */
    public abstract int getTypeImage();

    /**
     * Returns a short label per type; several labels carry surrounding spaces, which are returned
     * as they are. Any code without a case, including TYPE_ADD and TYPE_EXTENSION, falls to the
     * default "Add".
     */
    public String getTypeText() {
        switch (type) {
            case TYPE_ORIGINAL_NAME:
                return " Name ";
            case TYPE_PARENT_NAME:
                return "Parent";
            case TYPE_TEXT:
                return "  Text  ";
            case TYPE_DATE:
                return "Date";
            case TYPE_INDEX:
                return "Index";
            case TYPE_EXIF:
                return "Exif";
            case TYPE_AUDIO:
                return " Audio ";
            case TYPE_RANDOM:
                return "Random";
            case TYPE_CAPITALIZATION:
                return "Change Case";
            case TYPE_REMOVE:
                return "Remove";
            case TYPE_REPLACE:
                return "Replace";
            case TYPE_REMOVE_BY_TYPE:
                return "Remove By Type";
            case TYPE_REMOVE_BY_REGEX:
                return "Remove By Regex";
            case TYPE_REPLACE_BY_REGEX:
                return "Replace By Regex";
            case TYPE_REMOVE_AT_POSITION:
                return "Remove at Position";
            case TYPE_REMOVE_MULTIPLE:
                return "Remove mult.";
            case TYPE_TRIM:
                return " Trim ";
            case TYPE_ADD_AT_POSITION:
                return "Add at position";
            case TYPE_REPLACE_AT_POSITION:
                return "Replace at position";
            case TYPE_SIZE:
                return "Size";
            default:
                return "Add";
        }
    }

    /**
     * Returns a longer label per type for a selection list, differing from getTypeText only in
     * wording for some types. Unknown codes, TYPE_EXTENSION among them, also yield "Add".
     */
    public String getSpinnerTypeText() {
        switch (type) {
            case TYPE_ORIGINAL_NAME:
                return "Original Name";
            case TYPE_PARENT_NAME:
                return "Parent Name";
            case TYPE_TEXT:
                return "Text";
            case TYPE_DATE:
                return "Date & Time";
            case TYPE_INDEX:
                return "Index";
            case TYPE_EXIF:
                return "EXIF data";
            case TYPE_AUDIO:
                return "Audio metadata";
            case TYPE_RANDOM:
                return "Random Text";
            case TYPE_CAPITALIZATION:
                return "Change Case";
            case TYPE_REMOVE:
                return "Remove";
            case TYPE_REPLACE:
                return "Replace";
            case TYPE_REMOVE_BY_TYPE:
                return "Remove By Type";
            case TYPE_REMOVE_BY_REGEX:
                return "Remove By Regex";
            case TYPE_REPLACE_BY_REGEX:
                return "Replace By Regex";
            case TYPE_REMOVE_AT_POSITION:
                return "Remove at Position";
            case TYPE_REMOVE_MULTIPLE:
                return "Remove mult.";
            case TYPE_TRIM:
                return " Trim ";
            case TYPE_ADD_AT_POSITION:
                return "Add at position";
            case TYPE_REPLACE_AT_POSITION:
                return "Replace at Position";
            case TYPE_SIZE:
                return "Size";
            default:
                return "Add";
        }
    }

    /**
     * Creates a unit of the given type from its JSON representation.
     *
     * @param id    id of the unit
     * @param type  type id of the unit (one of the TYPE_ constants)
     * @param extra json representation of the unit
     * @return instance of given type else null
     */
    public static BaseUnit readUnit(int id, int type, String extra) {
        // A plain Gson instance reads every field, not only @Expose ones, so JSON written by
        // buildExtras maps back field for field. Gson calls each subclass's no-argument
        // constructor, which restores the type code that the JSON lacks.
        Gson gson = new Gson();
        switch (type) {
            case BaseUnit.TYPE_ORIGINAL_NAME:
                return gson.fromJson(extra, OriginalNameUnit.class);
            case BaseUnit.TYPE_PARENT_NAME:
                return gson.fromJson(extra, ParentNameUnit.class);
            case BaseUnit.TYPE_TEXT:
                return gson.fromJson(extra, AddTextUnit.class);
            case BaseUnit.TYPE_DATE:
                return gson.fromJson(extra, AddDateUnit.class);
            case BaseUnit.TYPE_INDEX:
                return gson.fromJson(extra, AddIndexUnit.class);
            case BaseUnit.TYPE_EXIF:
                return gson.fromJson(extra, AddExifUnit.class);
            case BaseUnit.TYPE_AUDIO:
                return gson.fromJson(extra, AddAudioUnit.class);
            case BaseUnit.TYPE_RANDOM:
                return gson.fromJson(extra, AddRandomUnit.class);
            case BaseUnit.TYPE_CAPITALIZATION:
                return gson.fromJson(extra, ChangeCaseUnit.class);
            case BaseUnit.TYPE_REMOVE:
                return gson.fromJson(extra, RemoveUnit.class);
            case BaseUnit.TYPE_REPLACE:
                return gson.fromJson(extra, ReplaceUnit.class);
            case BaseUnit.TYPE_REMOVE_BY_TYPE:
                return gson.fromJson(extra, RemoveByTypeUnit.class);
            case BaseUnit.TYPE_REMOVE_BY_REGEX:
                return gson.fromJson(extra, RemoveByRegexUnit.class);
            case BaseUnit.TYPE_REPLACE_BY_REGEX:
                return gson.fromJson(extra, ReplaceRegexUnit.class);
            case BaseUnit.TYPE_REMOVE_MULTIPLE:
                return gson.fromJson(extra, RemoveMultipleUnit.class);
            case BaseUnit.TYPE_REMOVE_AT_POSITION:
                return gson.fromJson(extra, RemoveAtPositionUnit.class);
            case BaseUnit.TYPE_TRIM:
                return gson.fromJson(extra, TrimUnit.class);
            case BaseUnit.TYPE_ADD_AT_POSITION:
                return gson.fromJson(extra, AddAtPositionUnit.class);
            case BaseUnit.TYPE_REPLACE_AT_POSITION:
                return gson.fromJson(extra, ReplaceAtPositionUnit.class);
            case BaseUnit.TYPE_SIZE:
                return gson.fromJson(extra, AddSizeUnit.class);
            // Types without a case, such as TYPE_ADD (0) and TYPE_EXTENSION (10), reach the null
            // return below, so callers must handle a null unit.
            default:

        }
        return null;
    }

    /**
     * @return id of unit
     */
    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Changes only the code and not the class, so a value that doesn't match the subclass makes
     * the labels and readUnit disagree with the object's real kind.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Includes the short label; an index unit with id 4 prints BaseUnit{id=4, type=5 (Index) }.
     */
    @Override
    public String toString() {
        return "BaseUnit{" +
                "id=" + id +
                ", type=" + type + " (" + getTypeText() +
                ") }";
    }

    /**
     * readUnit and both label switches match on these exact values, so a type code must stay
     * paired with the JSON produced for it.
     */
    public static final int TYPE_ADD = 0;
    public static final int TYPE_ORIGINAL_NAME = 1;
    public static final int TYPE_PARENT_NAME = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_DATE = 4;
    public static final int TYPE_INDEX = 5;
    public static final int TYPE_EXIF = 6;
    public static final int TYPE_AUDIO = 7;
    public static final int TYPE_RANDOM = 8;
    public static final int TYPE_CAPITALIZATION = 9;
    public static final int TYPE_EXTENSION = 10;
    public static final int TYPE_TRIM = 11;
    public static final int TYPE_REMOVE = 12;
    public static final int TYPE_REMOVE_MULTIPLE = 13;
    public static final int TYPE_REMOVE_AT_POSITION = 14;
    public static final int TYPE_REMOVE_BY_TYPE = 15;
    public static final int TYPE_REMOVE_BY_REGEX = 16;
    public static final int TYPE_REPLACE = 17;
    public static final int TYPE_REPLACE_BY_REGEX = 18;
    public static final int TYPE_ADD_AT_POSITION = 19;
    public static final int TYPE_REPLACE_AT_POSITION = 20;
    public static final int TYPE_SIZE = 21;

}
