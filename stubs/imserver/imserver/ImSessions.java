// Stand-in for the IM server (not served by any registry here): users, login tickets, C2C
// messages with push and sync, and the small status commands.
package imserver;

import com.tencent.imsdk.protocol.app_hello;
import com.tencent.imsdk.protocol.im_quality_report;
import com.tencent.imsdk.protocol.msg_common;
import com.tencent.imsdk.protocol.msg_push;
import com.tencent.imsdk.protocol.msg_remove;
import com.tencent.imsdk.protocol.msg_send;
import com.tencent.imsdk.protocol.msg_sync;
import com.tencent.imsdk.protocol.open_common;
import com.tencent.imsdk.protocol.stat_settoken;
import com.tencent.imsdk.protocol.tinyid_to_userid;
import com.tencent.imsdk.protocol.userid_to_tinyid;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netwrapper.openpb.sdk_init;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user exists from its first login. Signing in takes any non-empty user sig and issues fresh
 * tickets. A bound user on a live link gets its C2C messages pushed; otherwise they wait for its
 * next sync (unless sent with lifetime 0), and a user whose link is up but who is not bound gets
 * an offline push as well.
 */
final class ImSessions {
    static final int ERR_NO_SESSION = 12;
    static final int ERR_NO_USER = 20003;
    private static final int SYNC_BATCH = 20;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> BY_ID = new HashMap<>();
    private static final Map<Long, User> BY_TINYID = new HashMap<>();
    private static final Map<String, User> BY_D2 = new HashMap<>();
    private static long nextTinyid = 10001;
    private static long nextSessionData;

    static final class User {
        final String id;
        final long tinyid;
        byte[] d2 = new byte[0];
        byte[] d2key = ImServer.EMPTY_KEY;
        ImServer.Conn conn;
        boolean bound;
        String pushToken;
        final List<Stored> stored = new ArrayList<>();
        long nextStoredId = 1;

        User(String id, long tinyid) {
            this.id = id;
            this.tinyid = tinyid;
        }
    }

    private static final class Stored {
        final long id;
        final msg_common.Msg msg;

        Stored(long id, msg_common.Msg msg) {
            this.id = id;
            this.msg = msg;
        }
    }

    private ImSessions() {
    }

    static User byTicket(byte[] d2, String uin) {
        synchronized (ImServer.LOCK) {
            User user = BY_D2.get(Arrays.toString(d2));
            return user != null && String.valueOf(user.tinyid).equals(uin) ? user : null;
        }
    }

    static User byTinyid(long tinyid) {
        return BY_TINYID.get(tinyid);
    }

    static int stored(String userId) {
        synchronized (ImServer.LOCK) {
            User user = BY_ID.get(userId);
            return user == null ? 0 : user.stored.size();
        }
    }

    static void kick(String userId) {
        synchronized (ImServer.LOCK) {
            User user = BY_ID.get(userId);
            if (user != null && user.conn != null) {
                user.bound = false;
                push(user, "push.forceOffline", new byte[0]);
            }
        }
    }

    static void onClosed(ImServer.Conn conn) {
        synchronized (ImServer.LOCK) {
            for (User user : BY_ID.values()) {
                if (user.conn == conn) {
                    user.conn = null;
                }
            }
        }
    }

    /**
     * False when cmd is not one of these.
     */
    static boolean handle(ImServer.Request r) throws Exception {
        synchronized (ImServer.LOCK) {
            switch (r.cmd) {
                case "Heartbeat.Alive":
                    r.reply(new byte[0]);
                    return true;
                case "Client.CorrectTime":
                    r.reply(ByteBuffer.allocate(4).putInt((int) ImServer.now()).array());
                    return true;
                case "openim.pbsdkinit_emp":
                    login(r);
                    return true;
                case "openim.pbuseridtotinyid":
                    userIdToTinyId(r);
                    return true;
                case "openim.pbtinyidtouserid":
                    tinyIdToUserId(r);
                    return true;
                case "im_open_push.msg_push":
                    return true;
                default:
                    break;
            }
            if (!isSessionCmd(r.cmd)) {
                return false;
            }
            if (r.user == null) {
                r.fail(ERR_NO_SESSION, "no valid session");
                return true;
            }
            switch (r.cmd) {
                case "push.cmdRegister":
                    r.user.conn = r.conn;
                    r.user.bound = true;
                    r.reply(new byte[0]);
                    break;
                case "push.cmdUnRegister":
                    r.user.bound = false;
                    r.reply(new byte[0]);
                    break;
                case "im_open_msg.msg_send":
                    send(r);
                    break;
                case "im_open_msg.msg_sync":
                    sync(r);
                    break;
                case "im_open_msg.msg_remove":
                    remove(r);
                    break;
                case "im_open_status.stat_app_hello":
                    r.reply(new app_hello.RspBody());
                    break;
                case "im_open_status.stat_settoken":
                    stat_settoken.ReqBody req = new stat_settoken.ReqBody();
                    req.mergeFrom(r.body);
                    r.user.pushToken = req.bytes_token_id.get().toStringUtf8();
                    r.reply(new stat_settoken.RspBody());
                    break;
                default:
                    new im_quality_report.ReqBody().mergeFrom(r.body);
                    r.reply(new im_quality_report.RspBody());
                    break;
            }
            return true;
        }
    }

    private static boolean isSessionCmd(String cmd) {
        return cmd.equals("push.cmdRegister") || cmd.equals("push.cmdUnRegister")
                || cmd.startsWith("im_open_msg.") || cmd.startsWith("im_open_status.");
    }

    /**
     * A login of the same user from another link takes the binding away from the old one.
     */
    private static void login(ImServer.Request r) throws Exception {
        sdk_init.ReqBody req = new sdk_init.ReqBody();
        req.mergeFrom(r.body);
        String id = req.userid.get().toStringUtf8();
        // Any non-empty sig passes here and fresh tickets are issued for it, unlike the real IM
        // service, which verifies the sig before signing a user in.
        if (id.isEmpty() || req.userkey.get().isEmpty()) {
            r.fail(ERR_NO_SESSION, "empty user id or sig");
            return;
        }
        User user = BY_ID.get(id);
        if (user == null) {
            user = new User(id, nextTinyid++);
            BY_ID.put(id, user);
            BY_TINYID.put(user.tinyid, user);
        } else if (user.bound && user.conn != null && user.conn != r.conn) {
            user.bound = false;
            push(user, "push.forceOffline", new byte[0]);
        }
        BY_D2.remove(Arrays.toString(user.d2));
        user.d2 = random();
        user.d2key = random();
        user.conn = r.conn;
        BY_D2.put(Arrays.toString(user.d2), user);
        sdk_init.RspBody rsp = new sdk_init.RspBody();
        rsp.tinyid.set(user.tinyid);
        rsp.a2.set(ByteStringMicro.copyFrom(random()));
        rsp.d2.set(ByteStringMicro.copyFrom(user.d2));
        rsp.d2key.set(ByteStringMicro.copyFrom(user.d2key));
        r.reply(rsp);
    }

    private static void userIdToTinyId(ImServer.Request r) throws Exception {
        userid_to_tinyid.ReqBody req = new userid_to_tinyid.ReqBody();
        req.mergeFrom(r.body);
        userid_to_tinyid.RspBody rsp = new userid_to_tinyid.RspBody();
        for (open_common.TIMUserId id : req.rpt_msg_tim_user_id.get()) {
            User user = BY_ID.get(id.bytes_open_id.get().toStringUtf8());
            if (user != null) {
                rsp.rpt_msg_tim_user_id.add(userId(user));
            }
        }
        r.reply(rsp);
    }

    private static void tinyIdToUserId(ImServer.Request r) throws Exception {
        tinyid_to_userid.ReqBody req = new tinyid_to_userid.ReqBody();
        req.mergeFrom(r.body);
        tinyid_to_userid.RspBody rsp = new tinyid_to_userid.RspBody();
        for (Long tinyid : req.rpt_uint64_tiny_id.get()) {
            User user = BY_TINYID.get(tinyid);
            if (user != null) {
                rsp.rpt_msg_tim_user_id.add(userId(user));
            }
        }
        r.reply(rsp);
    }

    private static open_common.TIMUserId userId(User user) {
        open_common.TIMUserId id = new open_common.TIMUserId();
        id.bytes_open_id.set(ByteStringMicro.copyFromUtf8(user.id));
        id.uint64_tiny_id.set(user.tinyid);
        return id;
    }

    private static void send(ImServer.Request r) throws Exception {
        msg_send.ReqBody req = new msg_send.ReqBody();
        req.mergeFrom(r.body);
        msg_common.Msg msg = req.msg_msg;
        User peer = BY_TINYID.get(msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_to_uin.get());
        msg_send.RspBody rsp = new msg_send.RspBody();
        if (peer == null) {
            ImGroups.setError(rsp.msg_cmd_error_code, ERR_NO_USER, "no such user");
            r.reply(rsp);
            return;
        }
        int now = (int) ImServer.now();
        msg.msg_msg_head.msg_content_head.uint32_server_time.set(now);
        msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_from_uin.set(r.user.tinyid);
        rsp.msg_cmd_error_code.setHasFlag(true);
        rsp.msg_cmd_error_code.uint32_code.set(0);
        rsp.uint32_confmsg_seq.set(msg.msg_msg_head.msg_content_head.uint32_seq.get());
        rsp.uint32_server_time.set(now);
        r.reply(rsp);
        boolean online = peer.bound && peer.conn != null;
        boolean lifetime0 = msg.msg_msg_head.msg_extra_info.uint32_msg_lifetime.has()
                && msg.msg_msg_head.msg_extra_info.uint32_msg_lifetime.get() == 0;
        if (!online && !lifetime0) {
            peer.stored.add(new Stored(peer.nextStoredId++, msg));
        }
        pushMsg(peer, msg);
    }

    /**
     * Pushes a message to the user's link if it has one: an online push when bound, an offline
     * push when not.
     */
    static void pushMsg(User user, msg_common.Msg msg) {
        if (user.conn == null) {
            return;
        }
        msg_push.ReqBody push = new msg_push.ReqBody();
        push.msg_msg.set(msg);
        push.uint32_no_need_ack.set(0);
        push.bytes_session_data.set(ByteStringMicro.copyFromUtf8("push-" + (++nextSessionData)));
        byte[] payload = push.toByteArray();
        push(user, "im_open_push.msg_push", payload);
        if (ImServer.takePushRepeat()) {
            push(user, "im_open_push.msg_push", payload);
        }
    }

    private static void push(User user, String cmd, byte[] payload) {
        user.conn.send(0, 0, "", cmd, String.valueOf(user.tinyid), (byte) 1, user.d2key, payload);
    }

    /**
     * The cookie is the id of the last message handed out; flag 1 says more follow, 2 that this
     * was the last batch.
     */
    private static void sync(ImServer.Request r) throws Exception {
        msg_sync.ReqBody req = new msg_sync.ReqBody();
        req.mergeFrom(r.body);
        byte[] cookie = req.bytes_cookie.get().toByteArray();
        long after = cookie.length == 8 ? ByteBuffer.wrap(cookie).getLong() : 0;
        Map<Long, msg_sync.UinPairMsg> pairs = new LinkedHashMap<>();
        int count = 0;
        boolean more = false;
        for (Stored stored : r.user.stored) {
            if (stored.id <= after) {
                continue;
            }
            if (count == SYNC_BATCH) {
                more = true;
                break;
            }
            long peer = stored.msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_from_uin.get();
            msg_sync.UinPairMsg pair = pairs.get(peer);
            if (pair == null) {
                pair = new msg_sync.UinPairMsg();
                pair.uint64_peer_uin.set(peer);
                pairs.put(peer, pair);
            }
            pair.rpt_msg_msg.add(stored.msg);
            after = stored.id;
            count++;
        }
        msg_sync.RspBody rsp = new msg_sync.RspBody();
        rsp.msg_cmd_error_code.setHasFlag(true);
        rsp.msg_cmd_error_code.uint32_code.set(0);
        rsp.bytes_cookie.set(ByteStringMicro.copyFrom(ByteBuffer.allocate(8).putLong(after).array()));
        rsp.enum_flag.set(more ? 1 : 2);
        for (msg_sync.UinPairMsg pair : pairs.values()) {
            rsp.rpt_msg_uin_pair_msg.add(pair);
        }
        rsp.uint32_server_time.set((int) ImServer.now());
        r.reply(rsp);
    }

    private static void remove(ImServer.Request r) throws Exception {
        msg_remove.ReqBody req = new msg_remove.ReqBody();
        req.mergeFrom(r.body);
        for (msg_remove.MsgKey key : req.rpt_msg_msg_key.get()) {
            Iterator<Stored> it = r.user.stored.iterator();
            while (it.hasNext()) {
                msg_common.Msg msg = it.next().msg;
                if (msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_from_uin.get() == key.uint64_from_uin.get()
                        && msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_to_uin.get() == key.uint64_to_uin.get()
                        && msg.msg_msg_head.msg_content_head.uint32_rand.get() == key.uint32_rand.get()
                        && msg.msg_msg_head.msg_content_head.uint32_seq.get() == key.uint32_seq.get()) {
                    it.remove();
                }
            }
        }
        msg_remove.RspBody rsp = new msg_remove.RspBody();
        rsp.msg_cmd_error_code.setHasFlag(true);
        rsp.msg_cmd_error_code.uint32_code.set(0);
        r.reply(rsp);
    }

    private static byte[] random() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
