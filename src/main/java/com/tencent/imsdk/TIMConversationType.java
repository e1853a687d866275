package com.tencent.imsdk;

/**
 * 会话类型。The value is the content type of the conversation's messages on the wire.
 */
public enum TIMConversationType {
    Invalid(0),
    C2C(561),
    Group(564),
    System(0);

    private final int value;

    TIMConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
