/*
 * Wraps one SharedPreferences file behind a lazily created singleton. The file is named after the
 * app's package and opened in private mode. init must run before anything else calls getInstance,
 * because it both creates the instance and attaches the preferences. Every put and remove uses
 * apply, so the in-memory value changes at once and the disk write happens in the background.
 * Getters return the supplied default when a key is absent.
 */
package com.weather.android.weather.activity;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class AppPreferences {

    public static final String SEPARATOR = "#";
    public static final String UNDERSCORE = "_";

    public static final String KEY_WEATHER_LOCATION = "EXTRA_WEATHER_LOCATION";
    public static final String KEY_WEATHER_EDIT_LOCATION = "EXTRA_WEATHER_EDIT_LOCATION";

    /**
     * The constructor sets this, so once any instance exists, init does nothing more.
     */
    public static boolean instanceCreated;


    private static AppPreferences instance = null;

    public AppPreferences() {
        AppPreferences.instanceCreated = true;
    }

    /**
     * Stays null until init attaches it, and every getter, put and remove reads it without a
     * check.
     */
    private SharedPreferences preferences = null;

    public static AppPreferences getInstance() {
        if(instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public static void init(Context context, boolean shouldClear) {
        if(!instanceCreated) {
            // Calling getInstance here creates the instance and sets instanceCreated, so any later
            // init call skips this whole block.
            getInstance().setPreferences(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE));
            // The stored location is removed when shouldClear is false and kept when it is true.
            if(!shouldClear) {
                AppPreferences.clearWeatherLocation();
            }
        }
    }

    public static void clearWeatherLocation() {
        // With no instance yet, this does nothing instead of touching null preferences.
        if(instance != null) {
            instance.remove(KEY_WEATHER_LOCATION);
        }
    }

    private void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void putString(final String key, final String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(final String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(final String key, final int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(final String key, final long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putFloat(final String key, final float value) {
        preferences.edit().putFloat(key, value).apply();
    }


    public String getString(final String key, final String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(final String key, final int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public long getLong(final String key, final long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(final String key, final float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void remove(final String key) {
        preferences.edit().remove(key).apply();
    }

}
