package com.galvabex.work.model;

/**
 * The latest message of an inbox conversation (Inbox.messageInfo).
 */
public class Message {
    private String content;

    public String getContent() {
        return content;
    }

    /**
     * Lets the conversation's last text be replaced in place.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
