/*
 * Holds shared static values: a log tag prefix, a comma separator, a debug flag, list and grid
 * type codes, layout width values and two instance key strings.
 */
package com.garrovo.utils.renamerpro;

public class Utils {
    public static final String TAG = "RENAMER_";
    public static final String SEPARATOR = ",";
    public static boolean DEBUG = false;
    public static int TYPE_LIST = 1;
    public static int TYPE_GRID = 2;
    public static int WINDOW_WIDTH = 1000;
    public static int FORMAT_UNIT_WIDTH;
    public static int NUM_COLUMNS;
    public static String INSTANCE_CURRENT_FOLDER = "CURRENT_FOLDER";
    public static String INSTANCE_SELECTED_FILES = "SELECTED_FILES";
}
