package com.tencent.qcloud.netwrapper.qal;

public interface QALUserStatusListener {
    /**
     * The server took the user's binding away, for example after a login elsewhere.
     */
    void onForceOffline(String identifier);

    /**
     * A bound user was registered again on a new link.
     */
    void onRegisterSucc(String identifier);

    void onRegisterFail(String identifier, int code, String desc);
}
