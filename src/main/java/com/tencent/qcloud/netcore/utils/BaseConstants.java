package com.tencent.qcloud.netcore.utils;

public class BaseConstants {
    /**
     * host:port of the test environment's SSO server (env 1).
     */
    public static String testServerAddress = "imtest.example:8000";
}
