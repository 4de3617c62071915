/*
 * Provides a write-through cache over one SharedPreferences file named after the package. Each
 * write commits synchronously and then updates a static in-memory map. Each read checks the map
 * first, then loads the value from the file and caches it. Every method synchronizes on the class,
 * so map and file updates happen together.
 */
package com.galbevel.jujias.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class GiantSharedPrefs {

    private static SharedPreferences settings;
    private static Map<String, Object> preferenceMap = new HashMap<String, Object>();

    private static synchronized SharedPreferences getSharedPrefs(Context ctx) {
        if (settings == null) {
            // The file is created from the first context passed in and is reused for all later
            // calls, whatever context they pass.
            settings = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        }
        return settings;
    }

    /**
     * Delete value.
     *
     * @param ctx
     * @param key
     */
    public static synchronized void deleteValue(Context ctx, String key) {
        // The file entry is removed first. The cache is dropped afterwards so the next read
        // reloads from the file.
        getSharedPrefs(ctx).edit().remove(key).commit();
        preferenceMap.remove(key);
    }

    /**
     * Put value.
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static synchronized void putPair(Context ctx, String key, String value) {
        getSharedPrefs(ctx).edit().putString(key, value).commit();
        preferenceMap.put(key, value);
    }

    /**
     * Put value.
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static synchronized void putPair(Context ctx, String key, int value) {
        getSharedPrefs(ctx).edit().putInt(key, value).commit();
        preferenceMap.put(key, value);
    }

    /**
     * Put value.
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static synchronized void putPair(Context ctx, String key, Boolean value) {
        getSharedPrefs(ctx).edit().putBoolean(key, value).commit();
        preferenceMap.put(key, value);
    }

    /**
     * Get value.
     * */
    public static synchronized String getString(Context ctx, String key) {
        if (preferenceMap.containsKey(key)) {
            // The map holds any type, so reading a key stored as int or Boolean here throws
            // ClassCastException.
            return (String) preferenceMap.get(key);
        }
        String value = getSharedPrefs(ctx).getString(key, "");
        // A missing key is not cached, so later reads go back to the file.
        if (value != "") {
            preferenceMap.put(key, value);
        }
        return value;
    }

    /**
     * Get value.
     * */
    public static synchronized boolean getBoolean(Context ctx, String key) {
        if (preferenceMap.containsKey(key)) {
            // The same cast rule applies here, and a key stored with another type fails.
            return (Boolean) preferenceMap.get(key);
        }

        // A missing key yields false, and that false is cached, unlike in getString.
        boolean value = getSharedPrefs(ctx).getBoolean(key, false);
        preferenceMap.put(key, value);
        return value;
    }

    /**
     * Get value.
     * */
    public static synchronized int getInt(Context ctx, String key) {
        if (preferenceMap.containsKey(key)) {
            return (Integer) preferenceMap.get(key);
        }

        // A missing key yields -1, which is then cached just like a real value.
        int value = getSharedPrefs(ctx).getInt(key, -1);
        preferenceMap.put(key, value);
        return value;
    }
}
