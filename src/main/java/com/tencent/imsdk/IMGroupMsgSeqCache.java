/*
 * Keeps, per group id, the highest latest and read sequence numbers seen, so that outgoing group
 * messages can be stamped with the group's last known sequence. The group parser feeds it with
 * updateSeq, and the send handler reads it with getLatestSeq.
 */
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class IMGroupMsgSeqCache
{
    private Map<String, MsgSeq> cache = new HashMap<String, MsgSeq>();

    public synchronized void updateSeq(String groupId, long latestSeq, long readedSeq)
    {
        // An existing entry only moves forward, because each value becomes the larger of the
        // stored and the new value. A stored latest of 10 stays 10 when 7 arrives and becomes 12
        // when 12 arrives.
        if (cache.containsKey(groupId))
        {
            MsgSeq msgSeq = cache.get(groupId);
            msgSeq.latestSeq = latestSeq <= msgSeq.latestSeq ? msgSeq.latestSeq : latestSeq;
            msgSeq.readedSeq = readedSeq <= msgSeq.readedSeq ? msgSeq.readedSeq : readedSeq;
        }
        else
        {
            MsgSeq msgSeq = new MsgSeq();
            msgSeq.readedSeq = readedSeq;
            msgSeq.latestSeq = latestSeq;
            cache.put(groupId, msgSeq);
        }
    }

    public synchronized void deleteSeq(String groupId)
    {
        cache.remove(groupId);
    }

    public long getLatestSeq(String groupId)
    {
        if (cache.containsKey(groupId))
        {
            return cache.get(groupId).latestSeq;
        }
        else
        {
            // A group that has no entry reports 0.
            return 0;
        }
    }

    public static class MsgSeq
    {
        public long latestSeq = 0;
        public long readedSeq = 0;
    }
}
