/*
 * Static wrapper around one SharedPreferences file opened in private mode and cached on first use
 * with a non-null context. put writes String, Integer, Boolean, Long or Float values and batches
 * its commits through commitEditor. Each getter returns the stored value, or stores and returns
 * the default when the key is missing. All members share the static cache and the commit counter.
 */
package com.dornelor.speed.test.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class SharedPrefs {
    /**
     * Cached after the first call with a non-null context, and later context arguments are
     * ignored. Until it is set, every read returns the default and put does nothing.
     */
    private static SharedPreferences preferences;
    /**
     * Counts apply() calls since the last synchronous commit; every caller shares it.
     */
    private static int commitCounter = 0;

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null && context != null) {
            preferences = context.getSharedPreferences("speedtext", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * When commitNow is true, the write is committed synchronously. Otherwise nine writes in a row use
     * apply(), the tenth commits synchronously, and the count resets. Below API 9, where apply()
     * does not exist, every write commits.
     */
    private static void commitEditor(SharedPreferences.Editor editor, boolean commitNow) {
        if (editor != null) {
            if (commitNow) {
                editor.commit();
                commitCounter = 0;
            } else if (commitCounter++ < 9) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    editor.apply();
                } else {
                    editor.commit();
                    commitCounter = 0;
                }
            } else {
                editor.commit();
                commitCounter = 0;
            }
        }
    }

    public static <T> void put(Context context, String key, T value) {
        try {
            SharedPreferences preferences = getPreferences(context);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // Any other type, for example a Double, matches no branch, so an empty edit still
                // goes through commitEditor and counts toward the batch.
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                }

                commitEditor(editor, false);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers get no signal that a value was not
            // saved.
            e.printStackTrace();
        }
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // A key stored with another type makes getInt throw ClassCastException.
            if (preferences.contains(key)) {
                return preferences.getInt(key, defValue);
            } else {
                // A missing key is written back with the default through a direct synchronous
                // commit, which bypasses commitEditor and its counter, so the next read finds the
                // key.
                preferences.edit().putInt(key, defValue).commit();
            }
        }
        return defValue;
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Same pattern as getInt: a missing key is committed with the default, and a key of
            // another type throws ClassCastException.
            if (preferences.contains(key)) {
                return preferences.getLong(key, defValue);
            } else {
                preferences.edit().putLong(key, defValue).commit();
            }
        }
        return defValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Same pattern again for booleans, with the default committed when the key is absent.
            if (preferences.contains(key)) {
                return preferences.getBoolean(key, defValue);
            } else {
                preferences.edit().putBoolean(key, defValue).commit();
            }
        }
        return defValue;
    }

}
