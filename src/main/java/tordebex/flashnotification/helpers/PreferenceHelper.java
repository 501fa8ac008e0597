/*
 * Thin static wrappers over the default SharedPreferences: each call looks the store up again,
 * then reads one key with the caller's default or writes one key.
 */
package tordebex.flashnotification.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences, the same store that the rows of
 * R.xml.preferences write.
 */
public class PreferenceHelper {

    private static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        // The default comes back only when the key is absent. A key that was stored with another
        // type makes getBoolean throw ClassCastException.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value){
        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // right after this call already sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue){
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value){
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
