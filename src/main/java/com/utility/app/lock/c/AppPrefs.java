/*
 * Static helper over a single SharedPreferences file named "lockpref" in private mode, holding the
 * lock settings and account values named by the KEY_ constants. Every accessor goes through
 * getPreferences, which opens the file once and caches it in a static field for the rest of the
 * process. Each typed put overload writes one key and commits at once; each get overload returns
 * the stored value or the given default. Callers must read a key with the same type it was stored
 * with.
 */
package com.utility.app.lock.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class AppPrefs {

    public static final String PREFS_NAME = "lockpref";
    /**
     * Set on the first call to getPreferences and reused afterwards; it holds preferences obtained
     * from the application context, not from the caller's context.
     */
    private static SharedPreferences mPrefs;
    public static final String KEY_ACCESSIBILITYID = "AccessibilityId";
    public static final String KEY_IS_SEND_INFORMATION = "IS_SEND_INFORMATION";
    public static final String KEY_USER_LANGUAGE = "USER_LANGUAGE";
    public static final String KEY_USER_SET_PHOTO = "USER_SET_PHOTO";
    public static final String KEY_IS_UNINSTALL_PACKAGE_ENABLE = "IS_UNINSTALL_PACKAGE_ENABLE";

    /*-------------
    * LOCK OPTIONS-----------*/
    public static final String KEY_IS_PATTERN_VISIBLE = "IS_PATTERN_VISIBLE";
    public static final String KEY_IS_PATTERN_VIBRATE = "IS_PATTERN_VIBRATE";

    public static final String KEY_LOCK_TYPE = "LOCK_TYPE";
    public static final String KEY_PASSWORD="PASSWORD";
    public static final String KEY_PATTERN="KEY_PATTERN";
    public static final String KEY_EMAIL="KEY_EMAIL";
    public static final String KEY_SECURITY_QUESTION="SECURITY_QUESTION";
    public static final String KEY_SECURITY_ANSWER="SECURITY_ANSWER";
    public static final String KEY_RESET_CODE = "RESET_CODE";
    public static final String KEY_RESET_CODE_TIME = "RESET_CODE_TIME";
    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private AppPrefs() {
    }

    /**
     * commit writes to disk on the calling thread before returning; its success result is dropped
     * here and in the other put overloads.
     */
    public static void put(Context context, String key, long value) {
         getPreferences(context).edit().putLong(key, value).commit();
    }

    public static long get(Context context, String key, long defVal) {
        return getPreferences(context).getLong(key, defVal);
    }

    public static void put(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Reading a key stored with another type, such as a String under KEY_LOCK_TYPE read as int,
     * makes SharedPreferences throw ClassCastException rather than return defVal.
     */
    public static int get(Context context, String key, int defVal) {
        return getPreferences(context).getInt(key, defVal);
    }

    public static void put(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).commit();
    }

    public static float get(Context context, String key, float defVal) {
        return getPreferences(context).getFloat(key, defVal);
    }

    public static void put(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String get(Context context, String key, String defVal) {
        return getPreferences(context).getString(key, defVal);
    }

    public static void put(Context context, String key, boolean value) {
        	getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean get(Context context, String key, boolean defVal) {
        return getPreferences(context).getBoolean(key, defVal);
    }

    public static void put(Context context, String key, Set<String> value) {
        getPreferences(context).edit().putStringSet(key, value).commit();
    }

    public static Set<String> get(Context context, String key,
            Set<String> defVal) {
        return getPreferences(context).getStringSet(key, defVal);
    }

    /**
     * Returns every stored key with its value, each keeping the type it was written with.
     */
    public static Map<String, ?> getAll(Context context) {
        return getPreferences(context).getAll();
    }

    public static boolean contains(Context context, final String key) {
        return getPreferences(context).contains(key);
    }

    public static void remove(Context context, final String key) {
          getPreferences(context).edit().remove(key).commit();
    }

    /**
     * Unlike put and remove, reports whether the commit of the emptied file succeeded.
     */
    public static boolean clear(Context context) {
        return getPreferences(context).edit().clear().commit();
    }

    /**
     * The first caller's context decides which file is opened; later calls ignore their context
     * argument.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (mPrefs == null) {
            mPrefs = context.getApplicationContext().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

}
