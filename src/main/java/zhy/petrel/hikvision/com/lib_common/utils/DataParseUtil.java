/*
 * Static helpers for responses: one extracts the Params object from a response, the other maps a
 * JSON string to a class with a shared Gson instance.
 */
package zhy.petrel.hikvision.com.lib_common.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Description ：返回数据解析
 */
public class DataParseUtil {

    private static final Gson GSON = new Gson();

    /**
     * 返回报文的数据体 Params
     */
    public static JSONObject getResultBody(JSONObject response) {
        // A null response, or a Params key that is missing or not an object, yields null.
        return response == null ? null : response.optJSONObject("Params");
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
