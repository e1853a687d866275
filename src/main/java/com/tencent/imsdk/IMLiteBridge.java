/*
 * Static helpers that build a conversation from a user, a type and a peer, and attach a
 * conversation to a message; IMGroupParser uses both when a received message lacks one.
 */
package com.tencent.imsdk;

public class IMLiteBridge {

    public static TIMConversation getConversation(String identifier, TIMConversationType type, String peer) {
        TIMConversation conversation = new TIMConversation(identifier);
        conversation.setType(type);
        conversation.setPeer(peer);
        return conversation;
    }

    public static void messageSetConversation(TIMMessage msg, TIMConversation conversation) {
        msg.setConversation(conversation);
    }

}
