/*
 * Mutable holder for one notification's data: the receiving user, the conversation and its type,
 * the sender, title, content, tag, extra bytes, sound and a validity flag. Each field has a public
 * getter and setter that store values without checks.
 */
package com.tencent.imsdk;

import android.net.Uri;

/**
 * 离线推送通知，由未登录时收到的消息生成
 */
public class TIMOfflinePushNotification {
    private String identifier = "";
    /**
     * Defaults to Invalid until a conversation type is set.
     */
    private TIMConversationType conversationType = TIMConversationType.Invalid;
    private String conversationId = "";
    private String senderIdentifier = "";
    private String title = "";
    private String content = "";
    private String tag = "";
    /**
     * Unlike the string fields, ext and sound have no initializer, so both read as null until set.
     */
    private byte[] ext;
    private Uri sound;
    /**
     * Only a stored flag: it starts false, and nothing here derives it from the other fields.
     */
    private boolean isValid = false;

    /**
     * 收到通知的用户
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(TIMConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public void setSenderIdentifier(String senderIdentifier) {
        this.senderIdentifier = senderIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        // Stores the caller's array itself, so later changes to that array show through getExt.
        this.ext = ext;
    }

    public Uri getSound() {
        return sound;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }
}
