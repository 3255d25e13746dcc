/*
 * Wraps one private SharedPreferences file in typed getter and setter pairs: each overloaded name
 * reads when called with no value and writes when given one. Writes use apply(), so they reach
 * memory at once and disk in the background. instance() builds a new wrapper on every call, but
 * every wrapper opens the same FILE.
 */
package com.raltalix.digivents;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags and values, in one SharedPreferences file.
 */
public class Preferences {
    public static final String FILE = "digivents";

    private final SharedPreferences prefs;

    private Preferences(Context context) {
        // The application context is used, so the wrapper never holds the activity that asked for
        // it.
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Preferences instance(Context context) {
        return new Preferences(context);
    }

    public SharedPreferences get() {
        return prefs;
    }

    /**
     * The tag itself is the key, so beacon tags share the key space with the fixed keys below; a
     * tag never stored reads as not sent.
     */
    public boolean beaconMessageSent(String tag) {
        return prefs.getBoolean(tag, false);
    }

    public void beaconMessageSent(String tag, boolean sent) {
        prefs.edit().putBoolean(tag, sent).apply();
    }

    public boolean pushEnabled() {
        // Defaults to true: notifications count as on until the user turns them off.
        return prefs.getBoolean("PUSH_ENABLED", true);
    }

    public void pushEnabled(boolean enabled) {
        prefs.edit().putBoolean("PUSH_ENABLED", enabled).apply();
    }

    public boolean pushSocial() {
        return prefs.getBoolean("PUSH_SOCIAL", true);
    }

    public void pushSocial(boolean enabled) {
        prefs.edit().putBoolean("PUSH_SOCIAL", enabled).apply();
    }

    /**
     * Set when the user signed in with a password, which the user may then change.
     */
    public boolean allowEditPassword() {
        return prefs.getBoolean("ALLOW_EDIT_PASSWORD", false);
    }

    public void allowEditPassword(boolean allow) {
        prefs.edit().putBoolean("ALLOW_EDIT_PASSWORD", allow).apply();
    }
}
