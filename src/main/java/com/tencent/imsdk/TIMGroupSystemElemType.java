/*
 * Group system notice subtypes as long values, with INVALID at 0 and GROUP_DESTROYED at 1.
 */
package com.tencent.imsdk;

/**
 * 群系统消息类型
 */
public enum TIMGroupSystemElemType {
    INVALID(0),
    /** 群被解散 */
    GROUP_DESTROYED(1);

    private final long value;

    TIMGroupSystemElemType(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
