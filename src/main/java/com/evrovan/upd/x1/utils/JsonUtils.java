/*
 * Thin wrappers over Gson that build a new Gson for each call. The Type overloads serve generic
 * targets such as lists, and fromJsonArray works just like the Type form of fromJson.
 */
package com.evrovan.upd.x1.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> tClass) {
        Gson gson = new Gson();
        return gson.fromJson(json, tClass);
    }

    public static <T> T fromJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    public static <T> List<T> fromJsonArray(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }


    public static <T> String toJson(T t) {
        return new Gson().toJson(t);
    }
}
