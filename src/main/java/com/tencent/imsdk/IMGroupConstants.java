/*
 * Command names for group-service requests, all under the im_open_group prefix: create, join, quit
 * and destroy a group, long-poll, and send a group message.
 */
package com.tencent.imsdk;

/**
 * SSO commands of the group service.
 */
public class IMGroupConstants {
    public static final String SSO_CMD_CREATE_GROUP = "im_open_group.create_group";
    public static final String SSO_CMD_JOIN_GROUP = "im_open_group.join_group";
    public static final String SSO_CMD_QUIT_GROUP = "im_open_group.quit_group";
    public static final String SSO_CMD_DESTROY_GROUP = "im_open_group.destroy_group";
    public static final String SSO_CMD_LONGPOLLING = "im_open_group.long_polling";
    public static final String SSO_CMD_SEND_GRP_MSG = "im_open_group.group_msg_send";
}
