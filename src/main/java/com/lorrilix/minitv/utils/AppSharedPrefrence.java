/*
 * Reads and writes the app's settings in one private preferences file, minitv_prefs, opened anew
 * through the given context on every call. Writes use apply, so a later read sees the value at
 * once while the disk write happens later.
 */
package com.lorrilix.minitv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: profile, session, filters and the last show played.
 */
public class AppSharedPrefrence {

    public interface PREF_KEY {
        String USER_PROFILE_INFO = "user_profile_info";
        String OTP_SESSION_ID = "otp_session_id";
    }

    /**
     * AppTestBase.prefs opens this same file name, so the tests see and seed the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("minitv_prefs", Context.MODE_PRIVATE);
    }

    /** Returns "" for a key that was never stored. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns 0 for a key that was never stored.
     */
    public static int getCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putCount(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void clearAllPrefs(Context context) {
        prefs(context).edit().clear().apply();
    }
}
