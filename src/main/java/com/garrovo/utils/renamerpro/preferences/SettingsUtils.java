/*
 * Stores the app's user settings in the default SharedPreferences file and reads them back with
 * fixed fallbacks when a key was never written. Each getter looks up the shared preferences on
 * every call, and each setter writes one key through apply(), so a later read in the same process
 * sees the new value at once while the disk write finishes in the background. Imported storage
 * roots live in one string of tree URIs joined by SEPARATOR: addStorage appends to it,
 * removeStorage rebuilds it, and getImportedStorages turns it into StorageFile roots. Enabled
 * rename options are kept as JSON, and the SMALL/MEDIUM/LARGE indexes map to thumbnail pixel sizes
 * and font sizes.
 */
package com.garrovo.utils.renamerpro.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.documentfile.provider.DocumentFile;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.browser.StorageFile;
import com.garrovo.utils.renamerpro.operation.EnabledRenameOptions;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Holds no state of its own; every value lives in the shared preferences file, so calls made with
 * any Context of the app see the same settings.
 */
public class SettingsUtils {
    private static final String SHOW_INFO_KEY = "show_info";
    public static final String THUMB_KEY = "thumb";
    public static final String SORT_TYPE_KEY = "sort_type";
    public static final String SORT_ORDER_KEY = "sort_order";
    public static final String SHOW_HIDDEN_KEY = "show_hidden";
    public static final String SELECTION_KEY = "selection";
    public static final String FONT_KEY = "font";
    public static final String THEME_KEY = "theme";
    public static final String STORAGES_KEY = "storages";
    public static final String RESET_OPTIONS_KEY = "reset_options";
    public static final String RENAME_OPTIONS_KEY = "rename_options";

    /**
     * Joins the storage URIs inside one stored string. An entry that itself contained this text
     * would be split into two entries when read back.
     */
    public static final String SEPARATOR = "_SEPARATOR_";

    public static final String REQUESTED_URI_STRING = "REQUESTED_URI";
    /**
     * Size indexes shared by the thumbnail and font settings and turned into concrete sizes by
     * getThumbDimension and getFontDimension.
     */
    public static final int SMALL = 1;
    public static final int MEDIUM = 2;
    public static final int LARGE = 3;
    /**
     * Values kept under SELECTION_KEY; getSelection falls back to SELECTION_FILES.
     */
    public static final int SELECTION_FILES = 1;
    public static final int SELECTION_FOLDERS = 2;
    public static final int SELECTION_FILES_AND_FOLDERS = 3;
    /**
     * Values kept under THEME_KEY; getTheme falls back to THEME_AUTO.
     */
    public static final int THEME_AUTO = 1;
    public static final int THEME_LIGHT = 2;
    public static final int THEME_DARK = 3;

    /**
     * Returns null when the key was never set. The key shares the default preferences file with
     * the fixed keys below, so reusing one of those names would read or overwrite that setting.
     * Reading a key stored as an int or boolean throws ClassCastException.
     */
    public static String getURI(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(key, null);
    }

    /**
     * Passing a null uri makes putString act like remove, so the key reads back as null.
     */
    public static void setUri(Context context, String key, String uri) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, uri);
        editor.apply();
    }

    public static void clearUri(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Always returns a list, empty when nothing was imported. For a stored "a_SEPARATOR_b" the
     * split gives ["a", "b"], and each part is wrapped as a document-root StorageFile. Empty parts
     * are skipped, which covers the "" left behind by removeStorage and the leading empty part
     * after re-adding to it. Parts for which fromTreeUri returns null are dropped without notice.
     */
    public static ArrayList<StorageFile> getImportedStorages(Context context) {
        ArrayList<StorageFile> s = new ArrayList<StorageFile>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String originalString = sharedPref.getString(STORAGES_KEY, null);
        if (originalString != null) {
            // split takes a regular expression, but SEPARATOR has no special regex characters, so
            // it matches literally; trailing empty parts are discarded by split.
            String substrings[] = originalString.split(SEPARATOR);
            if (substrings != null && substrings.length != 0) {
                for (String substring : substrings) {
                    if (substring != null && !substring.isEmpty()) {
                        DocumentFile storage = DocumentFile.fromTreeUri(context, Uri.parse(substring));
                        if (storage != null) {
                            s.add(new StorageFile(StorageFile.FILE_TYPE_DOCUMENT_ROOT, storage));
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * No duplicate check: adding the same URI twice stores it twice, and getImportedStorages then
     * returns two roots for it. If removeStorage has left "", the result is "_SEPARATOR_b", whose
     * empty first part is skipped on read.
     */
    public static void addStorage(Context context, String uriString) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String prev = sharedPref.getString(STORAGES_KEY, null);
        String newValue = prev != null ? prev.concat(SEPARATOR).concat(uriString) : uriString;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(STORAGES_KEY, newValue);
        editor.apply();
    }

    /**
     * Keeps every entry that is not exactly equal to uriString, so all copies of a duplicate are
     * removed. A URI that points to the same tree but is spelled differently stays.
     */
    public static void removeStorage(Context context, String uriString) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String prev = sharedPref.getString(STORAGES_KEY, null);
        StringBuilder newPrev = new StringBuilder();
        if (prev != null) {
            String substrings[] = prev.split(SEPARATOR);
            if (substrings != null && substrings.length != 0) {
                for (String substring : substrings) {
                    if (substring != null && !substring.isEmpty() && !substring.equals(uriString)) {
                        // Each kept entry is followed by a separator, so
                        // "a_SEPARATOR_b_SEPARATOR_c" minus "b" builds "a_SEPARATOR_c_SEPARATOR_"
                        // before the trim below.
                        newPrev.append(substring).append(SEPARATOR);
                    }
                }
            }
        }
        String newValue = newPrev.toString();
        // Drop the trailing separator left after the last kept entry
        if (newValue.endsWith(SEPARATOR)) {
            newValue = newValue.substring(0, newValue.length() - SEPARATOR.length());
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores "" rather than removing the key when nothing is kept or nothing was stored, so
        // the key exists afterwards.
        editor.putString(STORAGES_KEY, newValue);
        editor.apply();
    }

    /**
     * A single slot: each call overwrites the previous value, which stays until clearRequestedUri
     * removes it.
     */
    public static void setRequestedUri(Context context, String uri) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(REQUESTED_URI_STRING, uri);
        editor.apply();
    }

    public static String getRequestedURI(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(REQUESTED_URI_STRING, null);
    }

    public static void clearRequestedUri(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(REQUESTED_URI_STRING);
        editor.apply();
    }

    /**
     * Falls back to 2 when never set, the same fallback getSortOrder uses.
     */
    public static int getSortType(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(SORT_TYPE_KEY, 2);
    }

    public static void setSortType(Context context, int sortType) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SORT_TYPE_KEY, sortType);
        editor.apply();
    }

    public static int getSortOrder(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(SORT_ORDER_KEY, 2);
    }

    public static void setSortOrder(Context context, int sortOrder) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SORT_ORDER_KEY, sortOrder);
        editor.apply();
    }

    public static int getSelection(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(SELECTION_KEY, SELECTION_FILES);
    }

    public static void setSelection(Context context, int selection) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(SELECTION_KEY, selection);
        editor.apply();
    }

    /**
     * The default MEDIUM passed to getThumbDimension selects R.dimen.medium.
     */
    public static int getThumb(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(THUMB_KEY, MEDIUM);
    }

    public static void setThumb(Context context, int thumb) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(THUMB_KEY, thumb);
        editor.apply();
    }

    public static int getTheme(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(THEME_KEY, THEME_AUTO);
    }

    public static void setTheme(Context context, int theme) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(THEME_KEY, theme);
        editor.apply();
    }

    /**
     * The default MEDIUM passed to getFontDimension gives 14.
     */
    public static int getFont(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(FONT_KEY, MEDIUM);
    }

    public static void setFont(Context context, int font) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(FONT_KEY, font);
        editor.apply();
    }

    /**
     * Hidden files are off until set; the info setting below defaults to true instead.
     */
    public static boolean getShowHiddenFiles(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(SHOW_HIDDEN_KEY, false);
    }

    public static void setShowHiddenFiles(Context context, boolean showHiddenFiles) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHOW_HIDDEN_KEY, showHiddenFiles);
        editor.apply();
    }

    public static boolean getShowInfo(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(SHOW_INFO_KEY, true);
    }

    public static void setShowInfo(Context context, boolean showInfoPopup) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHOW_INFO_KEY, showInfoPopup);
        editor.apply();
    }

    /**
     * Returns a new object on each call, built by Gson from the JSON saved by
     * setEnabledRenameOptions or with default values when nothing was saved. Changes to it persist
     * only once passed back to setEnabledRenameOptions. A stored string Gson cannot parse makes
     * fromJson throw.
     */
    public static EnabledRenameOptions getEnabledOptions(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPref.getString(RENAME_OPTIONS_KEY, null);
        if (json == null) {
            return new EnabledRenameOptions();
        } else {
            return gson.fromJson(json, EnabledRenameOptions.class);
        }
    }

    /**
     * options must not be null, since toJsonString is called on it. Its output has to stay
     * readable by Gson as EnabledRenameOptions, or getEnabledOptions will fail.
     */
    public static void setEnabledRenameOptions(Context context, EnabledRenameOptions options) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(RENAME_OPTIONS_KEY, options.toJsonString());
        editor.apply();
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean getResetOptions(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(RESET_OPTIONS_KEY, false);
    }

    public static void setResetOptions(Context context, boolean resetOptions) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(RESET_OPTIONS_KEY, resetOptions);
        editor.apply();
    }

    /**
     * Maps SMALL, MEDIUM and LARGE to their dimension resources. Any other index keeps
     * R.dimen.medium. getDimensionPixelSize converts the resource to whole pixels for the current
     * screen density.
     */
    public static int getThumbDimension(Context context, int index) {
        int dimension = R.dimen.medium;
        switch (index) {
            case SMALL:
                dimension = R.dimen.small;
                break;
            case MEDIUM:
                dimension = R.dimen.medium;
                break;
            case LARGE:
                dimension = R.dimen.large;
                break;
        }
        return context.getResources().getDimensionPixelSize(dimension);
    }

    /**
     * Returns a plain number rather than a resource: 1 gives 11, 2 gives 14, 3 gives 19, and any
     * other index returns 2.
     */
    public static int getFontDimension(int index) {
        int dimension = 2;
        switch (index) {
            case SMALL:
                dimension = 11;
                break;
            case MEDIUM:
                dimension = 14;
                break;
            case LARGE:
                dimension = 19;
                break;
        }
        return dimension;
    }
}
