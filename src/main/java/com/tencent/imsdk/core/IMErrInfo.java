/*
 * Mutable error code and message. BaseConstants.covertErrorCode rewrites the code in place, so any
 * holder of the object sees the mapped value.
 */
package com.tencent.imsdk.core;

public class IMErrInfo {
    private int code;
    private String msg;

    public IMErrInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
