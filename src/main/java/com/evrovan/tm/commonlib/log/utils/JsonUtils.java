/*
 * Wraps Gson for converting between JSON strings and objects, building a new Gson instance on
 * every call. The Type overloads exist for generic targets such as lists, whose element type a
 * Class object cannot carry.
 */
package com.evrovan.tm.commonlib.log.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, clazz);
    }

    public static <T> T fromJson(String jsonString, Type typeOfT) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, typeOfT);
    }

    /**
     * Only an unchecked cast of the generic fromJson result. typeOfT must describe a List type for
     * the result to really be a list.
     */
    public static <T> List<T> fromJsonArray(String jsonString, Type typeOfT) {
        return fromJson(jsonString, typeOfT);
    }

    public static <T> String toJson(T object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

}
