/*
 * Wraps one shared Gson instance for serialising objects to JSON and parsing JSON back.
 */
package com.peltelix.marrival.util;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.lang.reflect.Type;

/**
 * json工具类
 *
 */
public class JsonUtils {

    private static Gson gson = new Gson();

    public static String toJson(final Object obj){
        // A null object is written as the JSON literal null instead of being passed to Gson
        // directly.
        if(obj==null) return gson.toJson(JsonNull.INSTANCE);
        return gson.toJson(obj);
    }

    public static <T> Object fromJson(final String json,Class<T> clazz){
        return gson.fromJson(json,clazz);
    }

    public static Object fromJson(String json, Type type) {
            return gson.fromJson(json,type);
    }
}
