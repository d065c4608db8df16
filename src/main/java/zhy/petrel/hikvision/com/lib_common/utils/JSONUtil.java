/*
 * Reads one field from an org.json JSONObject, with one overload per result type, chosen by the
 * type of the default. The default comes back when the field is absent, is JSON null, or cannot be
 * converted.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON取值工具，字段为空或出错时返回默认值
 *
 */
public final class JSONUtil {
	private JSONUtil() {
	}

	public static String getValue(JSONObject json, String name,
			String defaultValue) {
		try {
			// isNull is true both for a missing key and for JSONObject.NULL. A null json itself is
			// not caught and throws NullPointerException.
			if (!json.isNull(name)) {
				return json.getString(name);
			}
		} catch (JSONException e) {
			return defaultValue;
		}
		return defaultValue;
	}

	public static int getValue(JSONObject json, String name, int defaultValue) {
		try {
			if (!json.isNull(name)) {
				return json.getInt(name);
			}
		} catch (JSONException e) {
			return defaultValue;
		}
		return defaultValue;
	}

	public static long getValue(JSONObject json, String name, long defaultValue) {
		try {
			if (!json.isNull(name)) {
				return json.getLong(name);
			}
		} catch (JSONException e) {
			return defaultValue;
		}
		return defaultValue;
	}

	public static boolean getValue(JSONObject json, String name,
			boolean defaultValue) {
		try {
			if (!json.isNull(name)) {
				return json.getBoolean(name);
			}
		} catch (JSONException e) {
			return defaultValue;
		}
		return defaultValue;
	}

	public static byte getValue(JSONObject json, String name,
			byte defaultValue) {
		try {
			if (!json.isNull(name)) {
				// Narrowing keeps only the low 8 bits of the int, so 300 becomes 44 and 200
				// becomes -56.
				return (byte) json.getInt(name);
			}
		} catch (JSONException e) {
			return defaultValue;
		}
		return defaultValue;
	}

	public static double getValue(JSONObject json, String name,
			double defaultValue) {
		try {
			if (!json.isNull(name)) {
				return json.getDouble(name);
			}
		} catch (JSONException e) {
			return defaultValue;
		}
		return defaultValue;
	}

}
