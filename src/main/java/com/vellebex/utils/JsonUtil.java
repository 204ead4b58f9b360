package com.vellebex.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON conversions through Gson, and to org.json objects.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T toBean(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static JSONObject fromObject(Object obj) throws JSONException {
        return new JSONObject(toJson(obj));
    }

    public static Map<String, Object> json2Object(String json) {
        return toBean(json, new TypeToken<Map<String, Object>>() {}.getType());
    }

    public static JSONArray objectToArray(Object[] array) throws JSONException {
        return new JSONArray(array);
    }
}
