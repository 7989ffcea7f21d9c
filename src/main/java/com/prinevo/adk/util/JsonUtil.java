package com.prinevo.adk.util;

import com.google.gson.Gson;

/**
 * JSON helpers of the adk library.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
