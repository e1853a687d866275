package com.tencent.imsdk;

import java.util.List;

/**
 * 新消息监听
 */
public interface TIMMessageListener {
    /**
     * @return true 时不再通知后面的监听器
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
