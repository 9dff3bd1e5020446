package com.galvabex.work.model;

/**
 * A system notice: its text and time.
 */
public class SystemNotice implements IKey {
    private String content;
    private String ctime;

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    @Override
    public String getKey() {
        // Two notices with the same time and text share a key.
        return ctime + content;
    }
}
