// Stand-in for the LiteAV SDK (not taken from the registry): reports the stand-in's version.
package com.tencent.rtmp;

public class TXLiveBase {

    public static String getSDKVersionStr() {
        return "stand-in 1.0";
    }
}
