/*
 * Shares one Gson, built once with HTML escaping off so characters such as <, > and & appear
 * literally, and exposes it through toJson.
 */
package com.caldefen.android;

/**
 * Shared JSON serializer wrapper.
 */
public final class JsonUtil {
    public static com.google.gson.Gson converter;

    static {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        builder.disableHtmlEscaping();
        converter = builder.create();
    }

    public static String toJson(Object obj) {
        return converter.toJson(obj);
    }
}
