/*
 * Wraps a single Gson instance in a singleton; ApiClient parses replies and SessionStore writes
 * cached data through it.
 */
package com.ixsanex.sdk.utils;

import com.google.gson.Gson;

/**
 * The SDK's one Gson instance.
 */
public class JsonUtils {
    private static final JsonUtils instance = new JsonUtils();
    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> type) {
        // Malformed JSON throws a JsonParseException, which ApiClient catches.
        return gson.fromJson(json, type);
    }
}
