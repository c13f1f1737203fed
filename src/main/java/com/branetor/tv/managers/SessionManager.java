/*
 * A process-wide singleton over one private SharedPreferences file. init, run from the
 * Application, builds it from the application context, and get() hands the same object to every
 * caller. Flags and strings are stored as they are, while the settings and user objects are stored
 * as Gson JSON strings. Every setter uses apply(), so the new value can be read at once while the
 * disk write happens in the background.
 */
package com.branetor.tv.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.branetor.tv.models.Setting;
import com.branetor.tv.models.User;
import com.google.gson.Gson;

/**
 * What the app keeps between starts: the last settings, the user, the two flags, the push token
 * and whether the first interstitial was shown.
 */
public class SessionManager {

    private static final String PREF_NAME = "session";
    private static final String KEY_SETTING = "setting";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_FULLSCREEN = "fullscreen";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_INTERSTITIAL_SHOWN = "interstitial_shown";
    /**
     * Stays null until init runs, so get() called before MainApplication.onCreate returns null.
     */
    private static SessionManager instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Using the application context means no activity is kept alive for the life of the
        // process.
        instance = new SessionManager(context.getApplicationContext());
    }

    public static SessionManager get() {
        return instance;
    }

    /** The last settings the server sent; empty ones before the first reply. */
    public Setting getSettingModel() {
        // With nothing saved, the "{}" default parses to a Setting whose ints are 0 and whose
        // strings are null. A saved "null", which toJson writes for a null setting, parses to null
        // and is replaced below.
        Setting setting = gson.fromJson(preferences.getString(KEY_SETTING, "{}"), Setting.class);
        return setting == null ? new Setting() : setting;
    }

    public void setSettingModel(Setting setting) {
        preferences.edit().putString(KEY_SETTING, gson.toJson(setting)).apply();
    }

    public void setUserModel(User user) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean(KEY_LOGIN, login).apply();
    }

    public boolean isFullscreenOn() {
        return preferences.getBoolean(KEY_FULLSCREEN, false);
    }

    public void setFullscreen(boolean on) {
        preferences.edit().putBoolean(KEY_FULLSCREEN, on).apply();
    }

    public boolean isNotificationOn() {
        // Notifications count as on until the user turns them off.
        return preferences.getBoolean(KEY_NOTIFICATION, true);
    }

    public void setOnOffNotification(boolean on) {
        preferences.edit().putBoolean(KEY_NOTIFICATION, on).apply();
    }

    public String getPushToken() {
        // The empty default differs from any real token, so NotificationUtils sends the first
        // non-empty token.
        return preferences.getString(KEY_PUSH_TOKEN, "");
    }

    public void setPushToken(String token) {
        preferences.edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    public boolean isInterstitialShown() {
        return preferences.getBoolean(KEY_INTERSTITIAL_SHOWN, false);
    }

    public void setInterstitialShown() {
        preferences.edit().putBoolean(KEY_INTERSTITIAL_SHOWN, true).apply();
    }
}
