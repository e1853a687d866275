package com.tencent.imsdk.core;

/**
 * A pushed payload and the user it was pushed to.
 */
public class IMRawData {
    public final String identify;
    public final byte[] data;

    public IMRawData(String identify, byte[] data) {
        this.identify = identify;
        this.data = data;
    }
}
