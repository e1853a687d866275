/*
 * Message send states as int values 1 to 4: Sending, SendSucc, SendFail and HasDeleted.
 */
package com.tencent.imsdk;

public enum TIMMessageStatus {
    Sending(1),
    SendSucc(2),
    SendFail(3),
    HasDeleted(4);

    private final int value;

    TIMMessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
