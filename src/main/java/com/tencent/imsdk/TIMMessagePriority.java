/*
 * Send priorities as int values: High is 1, Normal is 2 and Low is 3.
 */
package com.tencent.imsdk;

public enum TIMMessagePriority {
    High(1),
    Normal(2),
    Low(3);

    private final int value;

    TIMMessagePriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
