/*
 * Decodes a raw offline-push buffer for one user into a TIMOfflinePushNotification and passes it
 * to that user's offline-push listener. parseOfflineMsg looks up the listener first and stops
 * before any decoding when none is set. Otherwise offlinePush2PushNotification parses the protobuf
 * request and acknowledges it over SSO unless the push says no ack is needed. It then reports the
 * push and fills in title, content, sender, conversation and tag only for subtype 6. The converter
 * returns its notification on every path, but only a subtype-6 push that reaches the end is marked
 * valid, and parseOfflineMsg drops anything that is not valid.
 */
package com.tencent.imsdk.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.net.NetworkHelper;
import com.tencent.imsdk.protocol.head;
import com.tencent.imsdk.protocol.msg_push;
import com.tencent.imsdk.protocol.msg_server;
import com.tencent.imsdk.utils.PushReportHepler;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

/**
 * 离线消息解析器
 */
public class IMOfflineMsgParser {
    private static final String TAG = "IMOfflineMsgParser";

    public static void parseOfflineMsg(String curr_user, Context context, byte[] pushnotify) {
        QLog.d(TAG, "OfflinePush|1-Begin|succ|recv offline push, user: " + curr_user + "|buf: " + IMFunc.byte2hex(pushnotify));
        // The listener is checked before conversion, so with no listener set the push is neither
        // parsed nor acknowledged to the server.
        TIMOfflinePushListener listener = IMContext.getInstance().getUser(curr_user).getOfflinePushListener();
        if (listener == null) {
            QLog.d(TAG, "OfflinePush|2-callback|failed|no callback ");
            //没有设置回调，就不必解析离线消息了
            return;
        }
        TIMOfflinePushNotification pushnotification = offlinePush2PushNotification(curr_user, context, pushnotify);
        // isValid stays false after a decode failure, for any subtype other than 6, for a zero
        // message lifetime and when the push flag blocks the push, so all of these end here
        // without a callback.
        if (pushnotification == null || !pushnotification.isValid()) {
            QLog.d(TAG, "OfflinePush|2-callback|failed|invalid msg");
            return;
        }
        listener.handleNotification(pushnotification);
        QLog.d(TAG, "OfflinePush|2-callback|succ|callback");
    }

    /**
     * 把离线push的消息转换成通知结构
     */
    public static TIMOfflinePushNotification offlinePush2PushNotification(String curr_user, Context context, byte[] pushBuff) {
        TIMOfflinePushNotification pushnotification = new TIMOfflinePushNotification();
        // The identifier is set before parsing, so even an invalid notification returned early
        // carries the current user.
        pushnotification.setIdentifier(curr_user);
        msg_push.ReqBody reqBody = new msg_push.ReqBody();
        try {
            reqBody.mergeFrom(pushBuff);
        } catch (Throwable e) {
            QLog.e(TAG, IMFunc.getExceptionInfo(e));
            // On a decode failure the bare notification comes back and no ack is sent.
            return pushnotification;
        }

        // Only a value of exactly 1 skips the ack; any other value sends a response echoing the
        // request's session data. The send passes no callback, so its outcome is not awaited.
        if (reqBody.uint32_no_need_ack.get() != 1) {
            //先回包
            msg_push.RspBody rsp_push = new msg_push.RspBody();
            rsp_push.bytes_session_data.setHasFlag(true);
            rsp_push.bytes_session_data.set(ByteStringMicro.copyFrom(reqBody.bytes_session_data.get().toByteArray()));
            NetworkHelper.sendSSOMsg(curr_user, "im_open_push.msg_push", rsp_push.toByteArray(), null);
        }

        int msg_type = 0;
        int msg_subtype = 0;

        head.ContentHead contentHead = reqBody.msg_msg.msg_msg_head.msg_content_head;
        head.RoutineHead routineHead = reqBody.msg_msg.msg_msg_head.msg_routine_head;
        msg_type = contentHead.uint32_type.get();
        msg_subtype = contentHead.uint32_subtype.get();
        QLog.d(TAG, "offline push, msgtype: " + Integer.toHexString(msg_type) + "|subtype: " + Integer.toHexString(msg_subtype));

        // Reporting happens before the subtype check, so every decoded push is reported, including
        // ones later discarded.
        PushReportHepler.internalReport(curr_user, reqBody.msg_msg.get(), true);

        // Subtype 6 is the only handled case; any other subtype falls out of the switch with the
        // notification still invalid.
        switch (msg_subtype) {
            case 6:
                head.MsgExtraInfo extraInfo = reqBody.msg_msg.msg_msg_head.msg_extra_info;
                String desc = "";
                String title = "";
                byte[] ext = null;
                String senderIdentifier = "";
                String nick = "";
                String tag = "";
                if (extraInfo.has()) {
                    // A lifetime that is present and equal to 0 leaves the switch through break,
                    // so the notification is returned without being marked valid.
                    if (extraInfo.uint32_msg_lifetime.has() && extraInfo.uint32_msg_lifetime.get() == 0) {
                        //msg time == 0, 表示没有离线消息
                        break;
                    }
                    if (extraInfo.msg_offline_push_info.has()) {
                        head.OfflinePushInfo offline = extraInfo.msg_offline_push_info.get();
                        // A push flag of 1 returns before any desc, ext, sound or title is read.
                        if (offline.uint32_push_flag.get() == 1) {
                            //屏蔽push
                            return pushnotification;
                        }
                        if (offline.bytes_desc.has()) {
                            desc = offline.bytes_desc.get().toStringUtf8();
                        }
                        if (offline.bytes_ext.has()) {
                            ext = offline.bytes_ext.get().toByteArray();
                            // Ext from the push info is set here; the custom-element loop below
                            // fills ext only if it is still null or empty.
                            pushnotification.setExt(ext);
                        }
                        if (offline.msg_android_info.has()) {
                            head.AndroidOfflineInfo androidInfo = offline.msg_android_info.get();
                            if (androidInfo.bytes_sound.has()) {
                                String soundUri = androidInfo.bytes_sound.get().toStringUtf8();
                                // An empty sound string leaves the notification's sound untouched.
                                if (!TextUtils.isEmpty(soundUri)) {
                                    pushnotification.setSound(Uri.parse(soundUri));
                                }
                            }
                        }
                        if (offline.bytes_title.has()) {
                            title = offline.bytes_title.get().toStringUtf8();
                        }
                    }
                    if (extraInfo.bytes_identifier.has()) {
                        //发送人的ID
                        senderIdentifier = extraInfo.bytes_identifier.get().toStringUtf8();
                    }
                    if (extraInfo.bytes_from_uin_nick.has()) {
                        //发送者的昵称
                        nick = extraInfo.bytes_from_uin_nick.get().toStringUtf8();
                    }
                }
                // The content-head type is matched against the conversation-type values. For C2C
                // the conversation id is the sender identifier and the tag is the sender's
                // from_uin as a decimal string. A type matching neither case sets no conversation
                // type or id.
                if (msg_type == TIMConversationType.C2C.getValue()) {
                    pushnotification.setConversationType(TIMConversationType.C2C);
                    pushnotification.setConversationId(senderIdentifier);

                    head.C2CInfo c2cinfo = routineHead.msg_c2c_info;
                    if (c2cinfo.has()) {
                        tag = String.valueOf(c2cinfo.uint64_from_uin.get());
                    }
                } else if (msg_type == TIMConversationType.Group.getValue()) {
                    head.GroupInfo groupInfo = routineHead.msg_group_info;
                    String groupId = "";
                    if (groupInfo.has()) {
                        head.UinExtaInfo uinExtaInfo = groupInfo.msg_from_uin_extra_info.get();
                        if (uinExtaInfo.has() && uinExtaInfo.bytes_user_id.has()) {
                            // For group messages a user id in the group info replaces the sender
                            // identifier taken from the extra info.
                            senderIdentifier = uinExtaInfo.bytes_user_id.get().toStringUtf8();
                        }
                        if (groupInfo.bytes_group_id.has()) {
                            groupId = groupInfo.bytes_group_id.get().toStringUtf8();
                        }
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    // Tag and conversation id are both the group id, which stays empty when the
                    // group info carries none.
                    tag = groupId;

                    pushnotification.setConversationType(TIMConversationType.Group);
                    pushnotification.setConversationId(tag);
                }

                // With no push title, the conversation id is used; a C2C push from sender u1 gets
                // the title u1.
                if (TextUtils.isEmpty(title)) {
                    title = pushnotification.getConversationId();
                }

                msg_server.MsgBody msg_body = reqBody.msg_msg.msg_msg_body;
                // The summary is built from the message body only when the push info gave no desc.
                // For a group message with no nick from sender u1, a text element "hi" and a
                // custom element described "file", the summary becomes "u1: hi[file]".
                if (TextUtils.isEmpty(desc)) {
                    //摘要
                    desc = "";
                    //群消息前面加上发消息的用户名
                    if (msg_type == TIMConversationType.Group.getValue()) {
                        desc = TextUtils.isEmpty(nick) ? senderIdentifier : nick;
                        desc += ": ";
                    }
                    // Text elements are appended raw, custom elements add their non-empty desc in
                    // brackets, and all other element kinds add nothing.
                    for (msg_server.Elem elem : msg_body.rich_text.elems.get()) {
                        if (elem.text.has()) {
                            desc += elem.text.str.get().toStringUtf8();
                        } else if (elem.custom_elem.has()) {
                            if(!TextUtils.isEmpty(elem.custom_elem.bytes_desc.get().toStringUtf8())) {
                                desc += "[" + elem.custom_elem.bytes_desc.get().toStringUtf8() + "]";
                            }
                            // A custom element's ext is taken only while the notification has
                            // none, so ext from the push info, or from an earlier custom element
                            // with non-empty ext, is kept.
                            if (pushnotification.getExt() == null || pushnotification.getExt().length == 0) {
                                ext = elem.custom_elem.bytes_ext.get().toByteArray();
                                pushnotification.setExt(ext);
                            }
                        }
                    }
                }

                pushnotification.setTitle(title);
                pushnotification.setContent(desc);
                pushnotification.setSenderIdentifier(senderIdentifier);
                pushnotification.setTag(tag);
                // This is the only place the notification becomes valid.
                pushnotification.setIsValid(true);
                break;
        }

        return pushnotification;
    }
}
