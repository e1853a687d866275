package com.tencent.qcloud.matchvideo.common.utils;

import com.google.gson.Gson;

/**
 * Gson parsing of the server answers into their models.
 */
public class MyJson {

    private static final Gson GSON = new Gson();

    public static <T> T GsonJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    /** Parses the whole answer; the callers take the list from the model's getData(). */
    public static <T> T formatDataToList(String json, Class<T> classOfT) {
        return GsonJson(json, classOfT);
    }
}
