/*
 * Decides whether a group message was already seen, using one of two strategies. Messages the
 * current user sent are kept as keys in a bounded sorted set, where a comparator with a timestamp
 * tolerance finds matches. Messages from others are tracked per group as the range of sequences
 * seen plus a set of gaps not yet filled. All of this state lives in the checker instance.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.core.IMMsgDupCache;
import com.tencent.imsdk.core.IMMsgDupChecker;
import com.tencent.imsdk.log.QLog;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class IMMsgDupCheckerGroup implements IMMsgDupChecker
{
    private static final String TAG = IMMsgDupCheckerGroup.class.getSimpleName();

    /**
     * Upper bound for the self cache; once the set grows past it, the set is cut to half this
     * size.
     */
    private long cacheSize = 0;
    private SortedSet<IMMsgDupCache.MsgKey> groupSelfCache = new TreeSet<IMMsgDupCache.MsgKey>(new GroupSelfComparator());
    private Map<String, GroupOtherDupInfo> groupOtherCache = new HashMap<String, GroupOtherDupInfo>();

    public IMMsgDupCheckerGroup(long cacheSize)
    {
        this.cacheSize = cacheSize;
    }

    public boolean checkDup(TIMMessage msg)
    {
        // Null messages, messages without a conversation and Invalid conversations all count as
        // duplicates, so they get dropped. Messages that are not group messages pass unchecked.
        if (msg == null || msg.getConversation() == null || msg.getConversation().getType() == TIMConversationType.Invalid)
        {
            QLog.e(TAG, "invalid msg");
            return true;
        }

        if(msg.getConversation().getType() != TIMConversationType.Group)
        {
            return false;
        }

        IMMsgDupCache.MsgKey msgKey = new IMMsgDupCache.MsgKey(msg);

        boolean dupFound = false;

        if (msg.isSelf())
        {
            // TreeSet.add returns false when the comparator finds an equal key, and that marks a
            // duplicate.
            dupFound = !groupSelfCache.add(msgKey);

            // Trimming removes the smallest keys in comparator order until at most half the bound
            // remain. With cacheSize 100, the 101st key trims the set to 50. The new key is then
            // added again because it may have been among those removed.
            if (groupSelfCache.size() > cacheSize)
            {
                while (groupSelfCache.size() > cacheSize / 2)
                {
                    groupSelfCache.remove(groupSelfCache.first());
                }

                groupSelfCache.add(msgKey);
            }
        }
        else
        {
            dupFound = groupOtherDupCheck(msg);
        }

        // 消息重复
        if (dupFound)
        {
            QLog.i(TAG, "msg dup found, " + msgKey);
        }

        return dupFound;
    }

    private boolean groupOtherDupCheck(TIMMessage msg)
    {
        String groupId = msg.getConversation().getPeer();

        // Per-group state is a window from startSeq to endSeq plus lostSeqs, the sequences inside
        // the window not yet received. The first message for a group opens a one-element window
        // and counts as new.
        GroupOtherDupInfo dupInfo = groupOtherCache.get(groupId);
        if (dupInfo == null)
        {
            dupInfo = new GroupOtherDupInfo();
            dupInfo.startSeq = msg.getPbMsg().seq.get();
            dupInfo.endSeq = dupInfo.startSeq;
            groupOtherCache.put(groupId, dupInfo);
            return false;
        }

        long newSeq = msg.getPbMsg().seq.get();

        long beginSeq;
        long endSeq;

        // A sequence below the window extends it downward and one above extends it upward, and
        // every skipped sequence in between becomes a gap. Example: with window 10..10, seq 14
        // records gaps 11..13 and widens the window to 10..14. A later 12 is then found among the
        // gaps, removed and accepted, and a second 12 is a duplicate.
        if (newSeq < dupInfo.startSeq)
        {
            beginSeq = newSeq + 1;
            endSeq = dupInfo.startSeq - 1;
            dupInfo.startSeq = newSeq;
        }
        else
        {
            if (newSeq > dupInfo.endSeq)
            {
                beginSeq = dupInfo.endSeq + 1;
                endSeq = newSeq - 1;
                dupInfo.endSeq = newSeq;
            }
            else
            {
                // Inside the window, a sequence is new only while it is still listed as a gap.
                if (dupInfo.lostSeqs.contains(newSeq))
                {
                    dupInfo.lostSeqs.remove(newSeq);
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }

        // Gaps are added from the top of the skipped range downward and stop once 150 are held, so
        // a huge jump keeps only the highest skipped sequences. The lowest gaps are then dropped
        // until at most 100 remain. A dropped gap sequence that arrives later is reported as a
        // duplicate.
        while (endSeq >= beginSeq && dupInfo.lostSeqs.size() < 150)
        {
            dupInfo.lostSeqs.add(endSeq);
            endSeq--;
        }

        while (dupInfo.lostSeqs.size() > 100)
        {
            dupInfo.lostSeqs.remove(dupInfo.lostSeqs.first());
        }

        return false;
    }

    /**
     * Orders keys by type, then by isSelf (false before true), then by rand and sid. Only keys
     * equal on all four are compared by timestamp.
     */
    private static class GroupSelfComparator implements Comparator<IMMsgDupCache.MsgKey>
    {
        public int compare(IMMsgDupCache.MsgKey lhs, IMMsgDupCache.MsgKey rhs)
        {
            if (lhs.type != rhs.type)
            {
                return lhs.type.compareTo(rhs.type);
            }

            if (lhs.isSelf != rhs.isSelf)
            {
                return lhs.isSelf ? 1 : -1;
            }

            if (lhs.rand != rhs.rand)
            {
                return Long.compare(lhs.rand, rhs.rand);
            }

            if (!lhs.sid.equals(rhs.sid))
            {
                return lhs.sid.compareTo(rhs.sid);
            }

            // Keys more than 60 apart in timestamp are ordered by time. Closer keys match, so
            // slightly different times still count as the same message. This comes last, so only
            // keys equal in everything else are matched with this tolerance and the order stays
            // consistent.
            long timestampOff = Math.abs(lhs.timestamp - rhs.timestamp);
            if (timestampOff > 60)
            {
                return Long.compare(lhs.timestamp, rhs.timestamp);
            }

            return 0;
        }
    }

    /**
     * Window state for one group: startSeq and endSeq bound the sequences seen, and lostSeqs holds
     * at most 100 gaps after each update.
     */
    private static class GroupOtherDupInfo
    {
        public long startSeq;
        public long endSeq;
        public SortedSet<Long> lostSeqs = new TreeSet<Long>();
    }
}
