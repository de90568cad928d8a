/*
 * Wraps one shared Gson instance for serialising objects and parsing JSON, turning parse failures
 * into a logged null.
 */
package cn.evralin.wugb.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 类的介绍：JSON 工具 (Gson). fromJson returns null on bad JSON.
 */
public class JsonTool {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * For plain classes; generic targets such as a list of items need the Type overload.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtil.e("JsonTool", "bad json: " + json);
            return null;
        }
    }

    /**
     * Same null-on-bad-JSON behaviour for a Type, e.g. one taken from a TypeToken.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.e("JsonTool", "bad json: " + json);
            return null;
        }
    }
}
