package com.tencent.imsdk.core;

public class BaseConstants {
    /**
     * Turns a network-layer code into the IM code: 1002 (no answer in time) becomes 6012, and the
     * ticket errors 2001-2003 become 6206 (user sig expired). Other codes stay.
     */
    public static void covertErrorCode(IMErrInfo info) {
        switch (info.getCode()) {
            case 1002:
                info.setCode(6012);
                break;
            case 2001:
            case 2002:
            case 2003:
                info.setCode(6206);
                break;
            default:
                break;
        }
    }
}
