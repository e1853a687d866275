package com.tencent.qcloud.matchvideo.model;

/**
 * Response whose "data" is a single T, parsed with a TypeToken (e.g. a count).
 */
public class GenericDataModel<T> {
    private T data;

    public T getData() {
        return data;
    }
}
