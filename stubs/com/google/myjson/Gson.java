/*
 * Stand-in for com.google.myjson.Gson, a repackaged copy of Gson that no registry serves. It is
 * not that copy: every call is handed on to com.google.gson.Gson.
 */
package com.google.myjson;

import java.lang.reflect.Type;

public class Gson {
    private final com.google.gson.Gson _gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return _gson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return _gson.toJson(src, typeOfSrc);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return _gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return _gson.fromJson(json, typeOfT);
    }
}
