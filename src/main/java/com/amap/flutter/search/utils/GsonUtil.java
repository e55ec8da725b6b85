/*
 * Shares one Gson instance for converting objects to and from JSON. fromJson takes a TypeToken so
 * that generic types such as lists keep their element type.
 */
package com.amap.flutter.search.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
