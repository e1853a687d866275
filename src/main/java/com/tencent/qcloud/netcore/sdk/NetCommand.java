package com.tencent.qcloud.netcore.sdk;

/**
 * What a message on the SSO link is for, beside its service command.
 */
public enum NetCommand {
    /** Keeps an idle link alive. */
    _msf_HeartbeatAlive,
    /** Asks the server for its clock. */
    getServerTime,
    /** Marks a message the server sent on its own. */
    onRecvPushMsg,
    /** Asks the service to bring the link up. */
    openConn,
    /** The raw ping sent on every new link; its echo shows the server answers. */
    qal_Hello,
    /** Switches the service between server environments. */
    qal_setServerEnv,
    /** Binds a logged-in uin to its user id for routing pushes. */
    registerCmdCallback,
    /** Tells the client that the link is up and answering. */
    onConnOpened,
    /** Tells the client that the link went down. */
    onConnClosed
}
