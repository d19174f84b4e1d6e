package com.ixsatro.android.commonlibrary.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * general class to take care of creating, reading and writing values to SharedPreferences
 *
 */
public class JLPrefsManager {
    /*** Preference to store */
    private SharedPreferences prefs;
    protected Context ctx;

    /**
     * constructor, application preferences is used to read/write values
     *
     * @param ctx - caller context
     */
    public JLPrefsManager(final Context ctx) {
        this(ctx, null);
    }

    /**
     * constructor, custom preferences file is used to read/write values
     *
     * @param ctx       - caller context
     * @param prefsName - the custom preference name
     */
    public JLPrefsManager(final Context ctx, final String prefsName) {
        this.ctx = ctx.getApplicationContext();

        // if provided, use custom preference file
        if (prefsName != null && prefsName.length() > 0) {
            prefs = this.ctx.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        } else {
            // otherwise use the application's default preferences
            prefs = PreferenceManager.getDefaultSharedPreferences(this.ctx);
        }
    }

    protected SharedPreferences getPreferences() {
        return prefs;
    }

    // PREFERENCES METHODS //

    /**
     * use to obtain {@link SharedPreferences.Editor} object to handle Shared Preferences
     * values changing
     * <p/>
     *
     * @return {@link SharedPreferences.Editor}
     */
    private SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

    // BOOLEAN METHODS
    protected boolean readBoolean(final String key, final boolean defValue) {

        // If a stored int other than 1 is found, the value is rewritten as a boolean false. If the
        // int is 1, it is rewritten as true and true is returned. Reading from SharedPreferences
        // with the wrong type throws ClassCastException.
        boolean value = true;
        try
        {
            value = getPreferences().getBoolean(key, defValue);
        }
        catch (ClassCastException e)
        {
            // value was stored as an int; migrate it to a boolean
            if (getPreferences().getInt(key, 0) == 1)
            {
                writeBoolean(key, true);
            }
            else
            {
                writeBoolean(key, false);
                value = false;
            }
        }
        return value;
    }

    protected void writeBoolean(final String key, final boolean value) {
        // apply writes asynchronously, so the change is visible in memory at once but may not
        // reach disk before the process dies.
        getEditor().putBoolean(key, value).apply();
    }

    // INT METHODS
    protected int readInt(final String key, final int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    protected void writeInt(final String key, final int value) {
        getEditor().putInt(key, value).apply();
    }

    // STRING METHODS
    protected String readString(final String key, final String defValue) {
        return getPreferences().getString(key, defValue);
    }

    protected void writeString(final String key, final String value) {
        getEditor().putString(key, value).apply();
    }

    // LONG METHODS

    protected long readLong(final String key, final long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    protected void writeLong(final String key, final long value) {
        getEditor().putLong(key, value).apply();
    }

    // FLOAT METHODS
    protected float readFloat(final String key, final float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    protected void writeFloat(final String key, final float value) {
        getEditor().putFloat(key, value).apply();

    }

    // CLEAR/REMOVE PREFERENCES METHODS
    protected void clearAll() {
        // commit writes synchronously and blocks until the change is on disk, unlike the apply
        // calls used by the writers.
        getEditor().clear().commit();
    }

    protected void clear(String key) {
        getEditor().remove(key).commit();
    }
}
