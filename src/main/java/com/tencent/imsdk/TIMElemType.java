package com.tencent.imsdk;

/**
 * 消息元素类型。The value tags the element in a message's local form.
 */
public enum TIMElemType {
    Text(1),
    Custom(2),
    GroupSystem(3),
    GroupTips(4);

    private final int value;

    TIMElemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
