/*
 * Holds one user id in a public field that callers read and replace directly.
 */
package com.tencent.qcloud.netcore.sdk;

public class AccountInfo {
    public String userID;

    public AccountInfo(String userID) {
        this.userID = userID;
    }
}
