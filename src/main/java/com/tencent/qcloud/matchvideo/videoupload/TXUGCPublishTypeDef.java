package com.tencent.qcloud.matchvideo.videoupload;

/**
 * Parameters, result and listener of a video publish.
 */
public class TXUGCPublishTypeDef {

    public static class TXPublishParam {
        /** The signature from api/sign/get_cos_sign, sent with each upload. */
        public String signature;
        public String videoPath;
        /** Optional: no cover is uploaded when it is empty. */
        public String coverPath;
    }

    public static class TXPublishResult {
        /** 0 on success. */
        public int retCode;
        public String descMsg;
    }

    /** Both calls arrive on the main thread. */
    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
