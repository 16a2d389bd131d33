package com.caldefen.android;

/**
 * Shared JSON serializer wrapper.
 */
public final class JsonUtil {
    /**
     * One converter, built once at class load, is shared by every toJson call.
     */
    public static e.e.d.f_2 converter;

    static {
        e.e.d.g_2 builder = new e.e.d.g_2();
        builder.b();
        converter = builder.a();
    }

    public static String toJson(Object obj) {
        return converter.a(obj);
    }
}
