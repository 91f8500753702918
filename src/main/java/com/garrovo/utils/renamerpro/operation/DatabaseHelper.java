/*
 * SQLite storage for rename configurations and the units they are built from, kept in two tables.
 * A configuration row stores its units as comma-separated unit ids, and reading it back resolves
 * each id through getUnit. Saving or updating a configuration first saves each unit, which assigns
 * ids to new units, then writes the configuration row. Deleting removes the configuration row and
 * then each of its units. Ids are computed from the current maximum in each table rather than by
 * SQLite.
 */
package com.garrovo.utils.renamerpro.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrovo.utils.renamerpro.configuration.Configuration;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Any version change runs onUpgrade, which drops both tables and their data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "UNITS_DATABASE";

    /**
     * Key columns shared by both tables; id, name and extension also name configuration columns.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EXTENSION = "extension";

    private static final String TABLE_UNITS = "UNITS_TABLE";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EXTRAS = "extras";

    private static final String TABLE_CONFIGURATIONS = "CONFIGURATIONS_TABLE";
    private static final String KEY_FORMAT_UNITS = "format_units";
    private static final String KEY_MODIFIER_UNITS = "modifier_units";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Splits the stored id list and loads each unit, skipping empty pieces: "3,,5," loads ids 3
     * and 5. A piece with no matching row adds null, because getUnit returns null then.
     */
    private ArrayList<BaseUnit> idsToUnits(String ids) {
        ArrayList<BaseUnit> list = new ArrayList<>();

        if (ids == null || ids.isEmpty())
            return list;

        String[] idsArray = ids.split(",");

        for (String id : idsArray)
            if (id != null && !id.isEmpty())
                list.add(getUnit(id));

        return list;
    }

    /**
     * Units are saved first, so any new unit (id -1) has its id set before getFormatUnitsIds and
     * getModifierUnitsIds are called.
     */
    public long addConfiguration(Configuration conf) {
        for (BaseUnit unit : conf.getFormatUnits())
            addOrUpdateUnit(unit);

        for (BaseUnit unit : conf.getModifierUnits())
            addOrUpdateUnit(unit);

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, conf.getId());
        values.put(KEY_NAME, conf.getName());
        values.put(KEY_EXTENSION, conf.getExtension());
        values.put(KEY_FORMAT_UNITS, conf.getFormatUnitsIds());
        values.put(KEY_MODIFIER_UNITS, conf.getModifierUnitsIds());

        // Throws if a configuration with this id already exists, because id is the primary key.
        // The transaction is ended and the database closed either way.
        long ret;
        try {
            ret = db.insertOrThrow(TABLE_CONFIGURATIONS, null, values);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

        return ret;
    }

    /**
     * Returns -1 for a null unit, the new row id after an insert, or the count of rows changed by
     * an update.
     */
    public long addOrUpdateUnit(BaseUnit unit) {
        if (unit == null)
            return -1;

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        long ret;
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, unit.getType());
        values.put(KEY_EXTRAS, unit.buildExtras());

        // An id of -1 marks an unsaved unit; it gets the next free id, which is also written back
        // into the unit object.
        if (unit.getId() == -1) {
            unit.setId(getNextUnitId());

            values.put(KEY_ID, unit.getId());

            ret = db.insertOrThrow(TABLE_UNITS, null, values);
        } else {
            // Updates only type and extras for an existing id; if no row has that id, nothing is
            // written and 0 is returned.
            ret = db.update(TABLE_UNITS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(unit.getId())});
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return ret;
    }

    /**
     * Returns the number of configuration rows removed, which is 0 or 1 because id is the primary
     * key; the units are deleted even when it is 0.
     */
    public int deleteConfiguration(Configuration conf) {
        SQLiteDatabase db = this.getWritableDatabase();

        int ret = db.delete(TABLE_CONFIGURATIONS, KEY_ID + " = ?",
                new String[]{String.valueOf(conf.getId())});
        db.close();

        for (BaseUnit unit : conf.getFormatUnits())
            deleteUnit(unit);

        for (BaseUnit unit : conf.getModifierUnits())
            deleteUnit(unit);

        return ret;
    }

    public int deleteUnit(BaseUnit unit) {
        if (unit == null)
            return -1;

        SQLiteDatabase db = this.getWritableDatabase();

        int ret = db.delete(TABLE_UNITS, KEY_ID + " = ?",
                new String[]{String.valueOf(unit.getId())});
        db.close();

        return ret;
    }

    public ArrayList<Configuration> getConfigurations() {
        ArrayList<Configuration> conf = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_CONFIGURATIONS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Columns are read by position, so these indexes depend on the column order in onCreate:
        // id, name, format_units, modifier_units, extension.
        if (cursor.moveToFirst())
            do {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                ArrayList<BaseUnit> formatUnits = new ArrayList<>(idsToUnits(cursor.getString(2)));
                ArrayList<BaseUnit> modifierUnits = new ArrayList<>(idsToUnits(cursor.getString(3)));
                String extension = cursor.getString(4);

                conf.add(new Configuration(id, name, formatUnits, modifierUnits, extension));
            } while (cursor.moveToNext());

        cursor.close();

        return conf;
    }

    /**
     * Configuration ids start at 1: an empty table gives null from MAX and so 1, and a largest id
     * of 7 gives 8.
     */
    public int getNextConfigurationId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String nextId = "SELECT MAX(" + KEY_ID + ") FROM " + TABLE_CONFIGURATIONS;
        Cursor cursor = db.rawQuery(nextId, null);

        int id = 1;

        if (cursor.moveToFirst()) {
            String max = cursor.getString(0);

            if (max != null) {
                id = Integer.parseInt(max) + 1;
            }
        }

        cursor.close();

        return id;
    }

    /**
     * Unit ids start at 0 instead of 1: an empty table gives 0, and a largest id of 7 gives 8.
     */
    public int getNextUnitId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String nextId = "SELECT MAX(id) FROM " + TABLE_UNITS;
        Cursor cursor = db.rawQuery(nextId, null);

        int id = 0;

        if (cursor.moveToFirst()) {
            String max = cursor.getString(0);

            if (max != null)
                id = Integer.parseInt(max) + 1;
        }

        cursor.close();

        return id;
    }

    /**
     * Returns null when no row has this id or when BaseUnit.readUnit returns null.
     */
    public BaseUnit getUnit(String unitId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = new String[]{KEY_ID, KEY_TYPE, KEY_EXTRAS};
        String selection = KEY_ID + "=?";
        String[] selectionArgs = {unitId};

        Cursor cursor = db.query(TABLE_UNITS, columns, selection, selectionArgs, null, null, null, null);

        BaseUnit unit = null;

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            int id = cursor.getInt(0);
            // The id is passed to readUnit and also set afterwards, so the returned unit always
            // carries its row id.
            unit = BaseUnit.readUnit(id, cursor.getInt(1), cursor.getString(2));

            if (unit != null)
                unit.setId(id);
        }

        if (cursor != null)
            cursor.close();

        return unit;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Unit rows hold a type code and the extras text from buildExtras, which readUnit turns
        // back into a unit.
        String CREATE_UNITS_TABLE = "CREATE TABLE " + TABLE_UNITS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TYPE + " INTEGER,"
                + KEY_EXTRAS + " TEXT" + ")";
        db.execSQL(CREATE_UNITS_TABLE);

        String CREATE_CONFIGURATIONS_TABLE = "CREATE TABLE " + TABLE_CONFIGURATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_FORMAT_UNITS + " TEXT," + KEY_MODIFIER_UNITS + " TEXT,"
                + KEY_EXTENSION + " TEXT" + ")";
        db.execSQL(CREATE_CONFIGURATIONS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if exists
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNITS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGURATIONS);

        // Create tables again
        onCreate(db);
    }

    /**
     * Saves the units first, like addConfiguration, then rewrites the row with the same id and
     * returns the number of rows changed, 0 when the id is not stored.
     */
    public int updateConfiguration(Configuration conf) {
        for (BaseUnit unit : conf.getFormatUnits())
            addOrUpdateUnit(unit);

        for (BaseUnit unit : conf.getModifierUnits())
            addOrUpdateUnit(unit);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, conf.getId());
        values.put(KEY_NAME, conf.getName());
        values.put(KEY_EXTENSION, conf.getExtension());
        values.put(KEY_FORMAT_UNITS, conf.getFormatUnitsIds());
        values.put(KEY_MODIFIER_UNITS, conf.getModifierUnitsIds());

        return db.update(TABLE_CONFIGURATIONS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(conf.getId())});
    }
}
