/*
 * Reads typed values from an org.json JSONObject, falling back to the caller's default instead of
 * throwing. Every overload follows the same pattern: start from the default, replace it only when
 * the key holds a non-null value that the typed getter can convert, and swallow any JSONException
 * so a bad value also yields the default.
 */
package com.pelnezo.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作Json时候的异常处理
 */
public final class JsonUtil {
    /**
     * The private constructor means the class is used only through its static methods.
     */
    private JsonUtil() {
    }

    public static String getValue(JSONObject json, String key, String defaultValue) {
        String value = defaultValue;
        try {
            // isNull is true both for an absent key and for an explicit JSON null, so both cases
            // return the default.
            if (!json.isNull(key)) {
                value = json.getString(key);
            }
        } catch (JSONException e) {}

        return value;
    }

    public static int getValue(JSONObject json, String key, int defaultValue) {
        int value = defaultValue;
        try {
            if (!json.isNull(key)) {
                value = json.getInt(key);
            }
        } catch (JSONException e) {}

        return value;
    }

    public static long getValue(JSONObject json, String key, long defaultValue) {
        long value = defaultValue;
        try {
            if (!json.isNull(key)) {
                value = json.getLong(key);
            }
        } catch (JSONException e) {}

        return value;
    }

    public static boolean getValue(JSONObject json, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (!json.isNull(key)) {
                value = json.getBoolean(key);
            }
        } catch (JSONException e) {}

        return value;
    }
    
    public static byte getValue(JSONObject json, String key, byte defaultValue) {
        byte value = defaultValue;
        try {
            if (!json.isNull(key)) {
                // The narrowing cast keeps only the low 8 bits, so 300 becomes 44 and 200 becomes
                // -56, with no range check.
                value = (byte) json.getInt(key);
            }
        } catch (JSONException e) {}

        return value;
    }

    public static double getValue(JSONObject json, String key, double defaultValue) {
        double value = defaultValue;
        try {
            if (!json.isNull(key)) {
                value = json.getDouble(key);
            }
        } catch (JSONException e) {}

        return value;
    }
}
