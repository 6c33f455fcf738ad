/*
 * Typed getters and setters for single keys; every call fetches the preferences from AppData's
 * context, so AppData.init must have run first.
 */
package me.imid.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import me.imid.common.data.AppData;

/**
 * Reads and writes the app's default SharedPreferences, the ones the settings screens use.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppData.getContext());
    }

    /**
     * Reading a key that holds another type throws ClassCastException rather than returning the
     * default.
     */
    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        // apply writes to disk in the background but the new value is readable at once, so a get
        // right after this sees it.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setPrefString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getPrefInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void setPrefInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Adds one to the stored count; a missing count counts as 0.
     */
    public static void increasePrefInt(String key) {
        // A key never set reads as 0 and is stored as 1; the read and the write are separate
        // steps.
        setPrefInt(key, getPrefInt(key, 0) + 1);
    }
}
