/*
 * Wraps one shared Gson instance for object, list and JSON-string conversion.
 */
package com.renterix.dotop.ddkz.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T deserialize(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * json数组转List, 空串得到空List
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // Null or whitespace-only input gives an empty list instead of a parse error.
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        // The top level must be a JSON array. Other valid JSON throws IllegalStateException, and
        // malformed text throws a Gson parse exception.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
