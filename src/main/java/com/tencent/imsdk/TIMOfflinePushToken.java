package com.tencent.imsdk;

/**
 * 离线推送 token，由厂商推送通道给出
 */
public class TIMOfflinePushToken {
    private final long bussid;
    private final String token;

    /**
     * @param bussid 推送证书 ID
     * @param token  厂商推送通道的 token
     */
    public TIMOfflinePushToken(long bussid, String token) {
        this.bussid = bussid;
        this.token = token;
    }

    public long getBussid() {
        return bussid;
    }

    public String getToken() {
        return token;
    }
}
