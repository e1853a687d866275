package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * Response whose "data" is a list of T, parsed with a TypeToken (banners, banner video info).
 */
public class GenericModel<T> {
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
