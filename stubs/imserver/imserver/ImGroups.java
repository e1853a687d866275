// Stand-in for the IM server (not served by any registry here): groups, group messages and the
// long polling through which members receive them.
package imserver;

import com.tencent.imsdk.IMGroupConstants;
import com.tencent.imsdk.protocol.common;
import com.tencent.imsdk.protocol.create_group;
import com.tencent.imsdk.protocol.destroy_group;
import com.tencent.imsdk.protocol.group_elem;
import com.tencent.imsdk.protocol.group_msg_send;
import com.tencent.imsdk.protocol.join_group;
import com.tencent.imsdk.protocol.long_polling;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.quit_group;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Each group keeps its messages numbered by seq. A member polls with a key bound to the seq it
 * joined at; a poll with nothing new is held for up to 3 s. Joins and quits put tips (subtype
 * 0x14) into the group, and destroying it a system notice (0x17); after that notice the group's
 * polls end with 10010.
 */
final class ImGroups {
    static final int ERR_NOT_ALLOWED = 10007;
    static final int ERR_NO_GROUP = 10010;
    static final int ERR_ID_IN_USE = 10021;
    static final int ERR_ALREADY_MEMBER = 10025;
    private static final int HOLD_SECONDS = 3;
    private static final int TIPS_JOIN = 1;
    private static final int TIPS_QUIT = 2;
    private static final int SYSTEM_DESTROYED = 1;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Group> GROUPS = new HashMap<>();
    private static final Map<String, PollKey> KEYS = new HashMap<>();
    private static int nextGroupId = 1;

    private static final class Group {
        final String id;
        final long owner;
        final Set<Long> members = new LinkedHashSet<>();
        final List<msg_common.Msg> log = new ArrayList<>();
        final List<Poll> polls = new ArrayList<>();
        boolean destroyed;

        Group(String id, long owner) {
            this.id = id;
            this.owner = owner;
        }

        /** Seq of the next message; the first is 1. */
        int nextSeq() {
            return log.size() + 1;
        }
    }

    private static final class PollKey {
        final String groupId;
        final long tinyid;
        final int joinSeq;

        PollKey(String groupId, long tinyid, int joinSeq) {
            this.groupId = groupId;
            this.tinyid = tinyid;
            this.joinSeq = joinSeq;
        }
    }

    private static final class Poll {
        final ImServer.Request request;
        final byte[] key;
        final int startSeq;

        Poll(ImServer.Request request, byte[] key, int startSeq) {
            this.request = request;
            this.key = key;
            this.startSeq = startSeq;
        }
    }

    private ImGroups() {
    }

    static boolean handle(ImServer.Request r) throws Exception {
        synchronized (ImServer.LOCK) {
            if (!r.cmd.startsWith("im_open_group.")) {
                return false;
            }
            if (r.user == null) {
                r.fail(ImSessions.ERR_NO_SESSION, "no valid session");
                return true;
            }
            switch (r.cmd) {
                case IMGroupConstants.SSO_CMD_CREATE_GROUP:
                    create(r);
                    break;
                case IMGroupConstants.SSO_CMD_JOIN_GROUP:
                    join(r);
                    break;
                case IMGroupConstants.SSO_CMD_QUIT_GROUP:
                    quit(r);
                    break;
                case IMGroupConstants.SSO_CMD_DESTROY_GROUP:
                    destroy(r);
                    break;
                case IMGroupConstants.SSO_CMD_SEND_GRP_MSG:
                    send(r);
                    break;
                case IMGroupConstants.SSO_CMD_LONGPOLLING:
                    poll(r);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    private static void create(ImServer.Request r) throws Exception {
        create_group.ReqBody req = new create_group.ReqBody();
        req.mergeFrom(r.body);
        String id = req.msg_subcmd_0x1_req_body.bytes_group_id.get().toStringUtf8();
        create_group.RspBody rsp = new create_group.RspBody();
        Group group = GROUPS.get(id);
        if (group != null && !group.destroyed) {
            // a member creating it again is answered with the group as well
            boolean member = group.members.contains(r.user.tinyid);
            setError(rsp.msg_cmd_error_code, member ? ERR_ALREADY_MEMBER : ERR_ID_IN_USE, "group id in use");
            if (!member) {
                r.reply(rsp);
                return;
            }
        } else {
            while (id.isEmpty() || GROUPS.containsKey(id) && !GROUPS.get(id).destroyed) {
                id = "group" + nextGroupId++;
            }
            group = new Group(id, r.user.tinyid);
            group.members.add(r.user.tinyid);
            GROUPS.put(id, group);
            setError(rsp.msg_cmd_error_code, 0, "");
        }
        rsp.msg_subcmd_0x1_rsp_body.setHasFlag(true);
        rsp.msg_subcmd_0x1_rsp_body.bytes_group_id.set(ByteStringMicro.copyFromUtf8(group.id));
        rsp.msg_subcmd_0x1_rsp_body.bytes_long_polling_key.set(ByteStringMicro.copyFrom(newKey(group, r.user.tinyid)));
        r.reply(rsp);
    }

    private static void join(ImServer.Request r) throws Exception {
        join_group.ReqBody req = new join_group.ReqBody();
        req.mergeFrom(r.body);
        Group group = live(req.msg_subcmd_0x1_req_body.bytes_group_id.get().toStringUtf8());
        join_group.RspBody rsp = new join_group.RspBody();
        if (group == null) {
            setError(rsp.msg_cmd_error_code, ERR_NO_GROUP, "no such group");
            r.reply(rsp);
            return;
        }
        if (group.members.add(r.user.tinyid)) {
            append(group, tips(group, TIPS_JOIN, r.user.id), 0x14, r.user.tinyid);
        }
        setError(rsp.msg_cmd_error_code, 0, "");
        rsp.msg_subcmd_0x1_rsp_body.setHasFlag(true);
        rsp.msg_subcmd_0x1_rsp_body.uint32_apply_join_status.set(0);
        rsp.msg_subcmd_0x1_rsp_body.bytes_long_polling_key.set(ByteStringMicro.copyFrom(newKey(group, r.user.tinyid)));
        r.reply(rsp);
    }

    private static void quit(ImServer.Request r) throws Exception {
        quit_group.ReqBody req = new quit_group.ReqBody();
        req.mergeFrom(r.body);
        Group group = live(req.bytes_group_id.get().toStringUtf8());
        quit_group.RspBody rsp = new quit_group.RspBody();
        if (group == null) {
            setError(rsp.msg_cmd_error_code, ERR_NO_GROUP, "no such group");
        } else if (!group.members.remove(r.user.tinyid)) {
            setError(rsp.msg_cmd_error_code, ERR_NOT_ALLOWED, "not a member");
        } else {
            append(group, tips(group, TIPS_QUIT, r.user.id), 0x14, r.user.tinyid);
            setError(rsp.msg_cmd_error_code, 0, "");
        }
        r.reply(rsp);
    }

    private static void destroy(ImServer.Request r) throws Exception {
        destroy_group.ReqBody req = new destroy_group.ReqBody();
        req.mergeFrom(r.body);
        Group group = live(req.bytes_group_id.get().toStringUtf8());
        destroy_group.RspBody rsp = new destroy_group.RspBody();
        if (group == null) {
            setError(rsp.msg_cmd_error_code, ERR_NO_GROUP, "no such group");
        } else if (group.owner != r.user.tinyid) {
            setError(rsp.msg_cmd_error_code, ERR_NOT_ALLOWED, "only the owner may destroy the group");
        } else {
            group_elem.GroupReportElem notice = new group_elem.GroupReportElem();
            notice.type.set(SYSTEM_DESTROYED);
            notice.group.set(group.id);
            notice.operator_user.set(r.user.id);
            append(group, notice.toByteArray(), 0x17, r.user.tinyid);
            group.destroyed = true;
            setError(rsp.msg_cmd_error_code, 0, "");
        }
        r.reply(rsp);
    }

    /**
     * Members whose link is up but who are not bound also get an offline push.
     */
    private static void send(ImServer.Request r) throws Exception {
        group_msg_send.ReqBody req = new group_msg_send.ReqBody();
        req.mergeFrom(r.body);
        msg_common.Msg msg = req.msg_msg;
        Group group = live(msg.msg_msg_head.msg_routine_head.msg_group_info.bytes_group_id.get().toStringUtf8());
        group_msg_send.RspBody rsp = new group_msg_send.RspBody();
        if (group == null) {
            setError(rsp.msg_cmd_error_code, ERR_NO_GROUP, "no such group");
        } else if (!group.members.contains(r.user.tinyid)) {
            setError(rsp.msg_cmd_error_code, ERR_NOT_ALLOWED, "not a member");
        } else {
            msg.msg_msg_head.msg_routine_head.msg_group_info.uint64_from_uin.set(r.user.tinyid);
            msg.msg_msg_head.msg_routine_head.msg_group_info.msg_from_uin_extra_info.setHasFlag(true);
            msg.msg_msg_head.msg_routine_head.msg_group_info.msg_from_uin_extra_info.bytes_user_id.set(ByteStringMicro.copyFromUtf8(r.user.id));
            append(group, msg);
            setError(rsp.msg_cmd_error_code, 0, "");
            rsp.uint32_msg_seq.set(group.log.size());
            rsp.uint32_msg_time.set((int) ImServer.now());
            for (Long member : group.members) {
                ImSessions.User user = ImSessions.byTinyid(member);
                if (member != r.user.tinyid && user != null && !user.bound) {
                    ImSessions.pushMsg(user, msg);
                }
            }
        }
        r.reply(rsp);
    }

    private static void poll(final ImServer.Request r) throws Exception {
        long_polling.ReqBody req = new long_polling.ReqBody();
        req.mergeFrom(r.body);
        byte[] key = req.bytes_key.get().toByteArray();
        PollKey pollKey = KEYS.get(Arrays.toString(key));
        Group group = pollKey == null ? null : GROUPS.get(pollKey.groupId);
        if (group == null || !group.members.contains(pollKey.tinyid) || pollKey.tinyid != r.user.tinyid) {
            long_polling.RspBody rsp = new long_polling.RspBody();
            setError(rsp.msg_cmd_error_code, ERR_NO_GROUP, "no such group or not a member");
            r.reply(rsp);
            return;
        }
        int start = req.uint32_start_seq.get() == 0 ? pollKey.joinSeq : req.uint32_start_seq.get();
        final Poll poll = new Poll(r, key, start);
        if (start < group.nextSeq() || group.destroyed) {
            answer(group, poll);
            return;
        }
        group.polls.add(poll);
        int hold = Math.max(1, Math.min(req.uint32_hold_time.get(), HOLD_SECONDS));
        final Group held = group;
        ImServer.TIMER.schedule(() -> {
            synchronized (ImServer.LOCK) {
                if (held.polls.remove(poll)) {
                    answer(held, poll);
                }
            }
        }, hold, TimeUnit.SECONDS);
    }

    /**
     * Everything from the poll's start seq on; a destroyed group with nothing left answers 10010.
     */
    private static void answer(Group group, Poll poll) {
        long_polling.RspBody rsp = new long_polling.RspBody();
        int next = poll.startSeq;
        for (int seq = poll.startSeq; seq < group.nextSeq(); seq++) {
            rsp.rpt_msg_msg.add(group.log.get(seq - 1));
            next = seq + 1;
        }
        if (rsp.rpt_msg_msg.isEmpty() && group.destroyed) {
            setError(rsp.msg_cmd_error_code, ERR_NO_GROUP, "group destroyed");
        } else {
            setError(rsp.msg_cmd_error_code, 0, "");
        }
        rsp.bytes_key.set(ByteStringMicro.copyFrom(poll.key));
        rsp.uint32_next_seq.set(next);
        rsp.uint32_hold_time.set(HOLD_SECONDS);
        poll.request.reply(rsp);
    }

    private static void append(Group group, byte[] content, int subtype, long from) {
        msg_common.Msg msg = new msg_common.Msg();
        msg.msg_msg_head.setHasFlag(true);
        msg.msg_msg_head.msg_content_head.uint32_subtype.set(subtype);
        msg.msg_msg_head.msg_content_head.uint32_rand.set(RANDOM.nextInt() & 0x7FFFFFFF);
        msg.msg_msg_head.msg_routine_head.setHasFlag(true);
        msg.msg_msg_head.msg_routine_head.msg_group_info.setHasFlag(true);
        msg.msg_msg_head.msg_routine_head.msg_group_info.enum_from_uin_type.set(5);
        msg.msg_msg_head.msg_routine_head.msg_group_info.bytes_group_id.set(ByteStringMicro.copyFromUtf8(group.id));
        msg.msg_msg_head.msg_routine_head.msg_group_info.uint64_from_uin.set(from);
        msg.msg_msg_body.setHasFlag(true);
        msg.msg_msg_body.bytes_msg_content.set(ByteStringMicro.copyFrom(content));
        append(group, msg);
    }

    /**
     * Numbers the message (system notices carry no seq), stamps it and answers held polls.
     */
    private static void append(Group group, msg_common.Msg msg) {
        msg.msg_msg_head.msg_content_head.setHasFlag(true);
        msg.msg_msg_head.msg_content_head.uint32_type.set(564);
        msg.msg_msg_head.msg_content_head.uint32_server_time.set((int) ImServer.now());
        if (msg.msg_msg_head.msg_content_head.uint32_subtype.get() != 0x17) {
            msg.msg_msg_head.msg_content_head.uint32_server_seq.set(group.nextSeq());
        }
        group.log.add(msg);
        for (Iterator<Poll> it = group.polls.iterator(); it.hasNext(); ) {
            Poll poll = it.next();
            it.remove();
            answer(group, poll);
        }
    }

    private static byte[] tips(Group group, int type, String userId) {
        group_elem.GroupTipsElem tips = new group_elem.GroupTipsElem();
        tips.type.set(type);
        tips.op_user.set(userId);
        tips.user_list.add(userId);
        tips.group_id.set(group.id);
        tips.member_num.set(group.members.size());
        return tips.toByteArray();
    }

    private static byte[] newKey(Group group, long tinyid) {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        KEYS.put(Arrays.toString(key), new PollKey(group.id, tinyid, group.nextSeq()));
        return key;
    }

    private static Group live(String id) {
        Group group = GROUPS.get(id);
        return group == null || group.destroyed ? null : group;
    }

    static void setError(common.CmdErrorCode error, int code, String msg) {
        error.setHasFlag(true);
        error.uint32_code.set(code);
        error.bytes_err_msg.set(ByteStringMicro.copyFromUtf8(msg));
    }
}
