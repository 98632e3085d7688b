/*
 * Parses a JSON string into an instance of the given class through one shared Gson instance.
 */
package com.jalnetix.alalamp.utils;

import com.google.gson.Gson;

/**
 * JSON 转实体类
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
