/*
 * Detects duplicate received messages by passing each one to a list of checkers, in order, until
 * one reports a duplicate. init adds a built-in checker for one-to-one and system conversations.
 * If the group class can be loaded, init also has that class register its own checker, through
 * reflection. Until init has completed, checkDupMsg reports nothing as a duplicate.
 */
package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.protocol.msg_local;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class IMMsgDupCache {

    private final static String TAG = IMMsgDupCache.class.getSimpleName();

    /**
     * Upper size for each cache; once exceeded, the cache is trimmed to half this size.
     */
    private final static int MAX_SIZE = 1000;


    private List<IMMsgDupChecker> dupCheckers = new ArrayList<>();
    private boolean isInited = false;

    /**
     * Does nothing after a completed call. selfIdentifier is used only by the group checker. If
     * the class or method is missing, or the call throws, the error is printed and init still
     * completes with only the one-to-one checker.
     */
    public void init(String selfIdentifier) {

        if (isInited) {
            return;
        }

        addDupChecker(new IMMsgDupC2CChecker(MAX_SIZE));

        Class<?> c = null;
        try {
            c = Class.forName("com.tencent.imsdk.IMGroupImpl");
            if (c == null) {
                return;
            }

            Method m = c.getMethod("addMsgDupGroupChecker", String.class, long.class);
            m.invoke(null, selfIdentifier, MAX_SIZE);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        isInited = true;
    }

    public synchronized void addDupChecker(IMMsgDupChecker checker) {
        dupCheckers.add(checker);
    }


    /**
     * Returns false before init, so every message counts as new until then.
     */
    public synchronized boolean checkDupMsg(TIMMessage msg) {

        if (!isInited) {
            return false;
        }


        boolean isDup = false;
        for (IMMsgDupChecker dupChecker : dupCheckers) {
            isDup = dupChecker.checkDup(msg);
            if (isDup) {
                break;
            }
        }

        return isDup;
    }


    /**
     * Handles everything except group conversations, which return false here. A null message, or
     * one with no conversation or an Invalid type, is reported as a duplicate.
     */
    private static class IMMsgDupC2CChecker implements IMMsgDupChecker {


        private static final String TAG = IMMsgDupC2CChecker.class.getSimpleName();
        private long cacheSize = 0;

        /**
         * Messages sent by this user, except system ones, go to the self cache; all others go to
         * the other cache, and each cache has its own ordering.
         */
        private SortedSet<MsgKey> c2cSelfCache =
                new TreeSet<>(new C2CSelfComparator());

        private SortedSet<MsgKey> c2cOtherCache =
                new TreeSet<>(new C2COtherComparator());


        IMMsgDupC2CChecker(long cacheSize) {
            this.cacheSize = cacheSize;
        }


        @Override
        public boolean checkDup(TIMMessage msg) {

            boolean isDup = false;
            if (msg == null || msg.getConversation() == null
                    || msg.getConversation().getType() == TIMConversationType.Invalid) {
                QLog.e(TAG, "invalid msg");
                return true;
            }

            if (msg.getConversation().getType() == TIMConversationType.Group) {
                return false;
            }

            MsgKey key = new MsgKey(msg);

            if (key.isSelf && key.type != TIMConversationType.System) {

                // TreeSet.add returns false when the comparator finds an equal key; that is what
                // marks a duplicate, and the set is then left unchanged.
                isDup = !c2cSelfCache.add(key);

                // Example with cacheSize 1000: an add that reaches 1001 removes the smallest keys
                // until 500 remain. The current key is then added again, in case it was among
                // those removed.
                if (c2cSelfCache.size() > cacheSize) {

                    while (c2cSelfCache.size() > cacheSize / 2) {
                        c2cSelfCache.remove(c2cSelfCache.first());
                    }

                    c2cSelfCache.add(key);
                }

            } else {

                isDup = !c2cOtherCache.add(key);

                if (c2cOtherCache.size() > cacheSize) {

                    // This cache is ordered by timestamp first, so trimming drops the keys with
                    // the oldest timestamps.
                    while (c2cOtherCache.size() > cacheSize / 2) {
                        c2cOtherCache.remove(c2cOtherCache.first());
                    }
                    c2cOtherCache.add(key);
                }

            }

            if (isDup) {
                QLog.i(TAG, "msg dup found, " + key);
            }

            return isDup;
        }

    }

    /**
     * Orders by timestamp, rand, seq, type, isSelf, then sid. Two keys are duplicates only if they
     * match in all six.
     */
    private static class C2COtherComparator implements Comparator<MsgKey> {

        @Override
        public int compare(MsgKey l, MsgKey r) {

            if (l == r) {
                return 0;
            }

            if (l.timestamp != r.timestamp) {
                return Long.compare(l.timestamp, r.timestamp);
            }

            if (l.rand != r.rand) {
                return Long.compare(l.rand, r.rand);
            }

            if (l.seq != r.seq) {
                return Long.compare(l.seq, r.seq);
            }

            // msg from server , type must not be invalid
            if (l.type != r.type) {
                return l.type.compareTo(r.type);
            }

            if (l.isSelf != r.isSelf) {
                // A key with isSelf true sorts after one with false.
                return l.isSelf ? 1 : -1;
            }

            if (!l.sid.equals(r.sid)) {
                return l.sid.compareTo(r.sid);
            }

            return 0;

        }
    }


    /**
     * Type is compared first, so eviction removes keys by type before rand.
     */
    private static class C2CSelfComparator implements Comparator<MsgKey> {

        /**
         * Orders by type, isSelf, rand, seq and sid, and compares timestamps last with a
         * tolerance.
         */
        @Override
        public int compare(MsgKey l, MsgKey r) {

            if (l == r) {
                return 0;
            }

            if (l.type != r.type) {
                return l.type.compareTo(r.type);
            }

            if (l.isSelf != r.isSelf) {
                return l.isSelf ? 1 : -1;
            }

            if (l.rand != r.rand) {
                return Long.compare(l.rand, r.rand);
            }

            if (l.seq != r.seq) {
                return Long.compare(l.seq, r.seq);
            }

            if (!l.sid.equals(r.sid)) {
                return l.sid.compareTo(r.sid);
            }

            // Timestamps up to 60 apart count as equal here, last, so that only keys equal in
            // everything else are matched with this tolerance and the order stays consistent. For
            // example, 100 and 150 with equal rand, seq and sid compare as 0 and are treated as a
            // duplicate.
            if (Math.abs(l.timestamp - r.timestamp) > 60) {
                return Long.compare(l.timestamp, r.timestamp);
            }

            return 0;

        }
    }


    /**
     * Identity of a message for duplicate checks. If the message, its conversation or its local
     * Msg is null, the defaults stay: type Invalid, an empty sid, and zeros.
     */
    public static class MsgKey {

        public TIMConversationType type = TIMConversationType.Invalid;
        public String sid = "";
        public int status;
        public long seq;
        public long rand;
        public long timestamp;
        public boolean isSelf;

        public MsgKey(TIMMessage msg) {

            if (msg != null && msg.getConversation() != null
                    && msg.getPbMsg() != null) {
                type = msg.getConversation().getType();
                sid = msg.getConversation().getPeer();

                msg_local.Msg pbMsg = msg.getPbMsg();
                status = pbMsg.status.get();
                seq = pbMsg.seq.get();
                rand = pbMsg.rand.get();
                // Server time wins when it is set; with server_time 0 and client_time 500,
                // timestamp is 500.
                timestamp = pbMsg.server_time.get() != 0 ? pbMsg.server_time.get()
                        : pbMsg.client_time.get();
                isSelf = pbMsg.is_self.get();
            }
        }

        @Override
        public String toString() {
            return "MsgKey{" +
                    "type=" + type +
                    ", sid='" + sid + '\'' +
                    ", status=" + status +
                    ", seq=" + seq +
                    ", rand=" + rand +
                    ", timestamp=" + timestamp +
                    ", isSelf=" + isSelf +

                    '}';
        }
    }

}
