/*
 * Reads and writes single string, long, int and boolean values in one private SharedPreferences
 * file named "comm.lv". The overload is picked by the value's static type. Each save commits
 * before returning, and each load returns the given default when the key is absent.
 */
package com.zaldanix.flynife.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static void save(Context context, String key, String val){
        SharedPreferences.Editor editor = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        // commit writes to disk on the calling thread; its boolean result is ignored here.
        editor.commit();
    }

    /**
     * The overload follows the Java type, so save(ctx, "k", 5) stores an int and save(ctx, "k",
     * 5L) stores a long. Reading a key back through another type's load throws ClassCastException.
     */
    public static void save(Context context, String key, long val){
        SharedPreferences.Editor editor = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE).edit();
        editor.putLong(key, val);
        editor.commit();
    }

    public static void save(Context context, String key, int val){
        SharedPreferences.Editor editor = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE).edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static void save(Context context, String key, boolean val){
        SharedPreferences.Editor editor = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static String load(Context context, String key, String defaultVal){
        SharedPreferences prefs = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultVal);
    }

    public static long load(Context context, String key, long defaultVal){
        SharedPreferences prefs = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultVal);
    }

    public static int load(Context context, String key, int defaultVal){
        SharedPreferences prefs = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultVal);
    }

    public static boolean load(Context context, String key, boolean defaultVal){
        SharedPreferences prefs = context.getSharedPreferences("comm.lv", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultVal);
    }
}
