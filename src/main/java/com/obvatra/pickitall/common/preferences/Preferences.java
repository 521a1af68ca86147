/*
 * State the app saves itself, the tab, scroll positions, licence and first-run flag, is stored
 * natively as int or boolean; setters use apply, so a new value is visible at once and reaches
 * disk in the background.
 */
package com.obvatra.pickitall.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App settings over the default SharedPreferences, the store the settings screen writes. List
 * settings are kept as strings, as ListPreference saves them.
 */
public class Preferences {

    private static final String KEY_SELECT_MODE = "select_mode";
    private static final String KEY_GRID_SIZE = "grid_size";
    private static final String KEY_MAX_PHOTO_SIZE = "max_photo_size";
    private static final String KEY_SWIPE_MODE = "swipe_mode";
    private static final String KEY_AUTO_SWITCH_FLAG = "auto_switch_flag";
    private static final String KEY_AUTO_SWITCH_RATING = "auto_switch_rating";
    private static final String KEY_CATALOG_TAB = "catalog_tab";
    /**
     * A prefix: the caller's key is appended, so key a1 is stored as scroll_position_a1.
     */
    private static final String KEY_SCROLL_POSITION = "scroll_position_";
    private static final String KEY_LICENSED = "licensed";
    private static final String KEY_FIRST_RUN = "first_run";

    private final SharedPreferences mPreferences;

    public Preferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Defaults are given as strings and parsed by getInt just like stored values.
     */
    public int getSettingsSelectMode() {
        return getInt(KEY_SELECT_MODE, "0");
    }

    public int getSettingsGridSize() {
        return getInt(KEY_GRID_SIZE, "1");
    }

    public int getSettingsMaxPhotoSize() {
        return getInt(KEY_MAX_PHOTO_SIZE, "2048");
    }

    public int getSettingsSwipeMode() {
        return getInt(KEY_SWIPE_MODE, "0");
    }

    public boolean isSettingsAutoSwitchFlag() {
        return mPreferences.getBoolean(KEY_AUTO_SWITCH_FLAG, false);
    }

    public boolean isSettingsAutoSwitchRating() {
        return mPreferences.getBoolean(KEY_AUTO_SWITCH_RATING, false);
    }

    public int getCatalogTab() {
        return mPreferences.getInt(KEY_CATALOG_TAB, 0);
    }

    public void saveCatalogTab(int tab) {
        // Stored as an int, unlike the list settings, so it must not share a key with them:
        // getString on an int entry throws ClassCastException.
        mPreferences.edit().putInt(KEY_CATALOG_TAB, tab).apply();
    }

    public int getCatalogScrollPosition(String key) {
        return mPreferences.getInt(KEY_SCROLL_POSITION + key, 0);
    }

    public void saveCatalogScrollPosition(String key, int position) {
        mPreferences.edit().putInt(KEY_SCROLL_POSITION + key, position).apply();
    }

    public boolean isLicensed() {
        return mPreferences.getBoolean(KEY_LICENSED, false);
    }

    public void setLicensed(boolean licensed) {
        mPreferences.edit().putBoolean(KEY_LICENSED, licensed).apply();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install or cleared data counts as a first run.
        return mPreferences.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        mPreferences.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    /**
     * Parses the stored string; a stored value that is not a decimal number throws
     * NumberFormatException.
     */
    private int getInt(String key, String defValue) {
        return Integer.parseInt(mPreferences.getString(key, defValue));
    }
}
