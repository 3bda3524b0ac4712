/*
 * Stand-in for com.google.myjson.reflect.TypeToken, part of a repackaged copy of Gson that no
 * registry serves. It is not that copy. Used as an anonymous subclass, e.g.
 * new TypeToken<Set<String>>() {}.getType(), it gives the full generic type, which
 * com.google.gson.Gson (behind com.google.myjson.Gson) understands.
 */
package com.google.myjson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type _type;

    /**
     * Reads T from the type argument of the anonymous subclass, which survives erasure.
     */
    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new RuntimeException("TypeToken must be created with its type argument, e.g. new TypeToken<Set<String>>() {}");
        }
        _type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return _type;
    }
}
