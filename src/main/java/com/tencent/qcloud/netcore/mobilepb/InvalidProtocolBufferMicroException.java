package com.tencent.qcloud.netcore.mobilepb;

import java.io.IOException;

/**
 * Thrown when bytes handed to mergeFrom are not a well-formed protobuf message.
 */
public class InvalidProtocolBufferMicroException extends IOException {
    public InvalidProtocolBufferMicroException(String description) {
        super(description);
    }
}
