package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the inbox; the JSON key is inbox, with no List suffix.
 */
public class InboxRet {
    /**
     * ret is never read here; inbox is null when absent.
     */
    private int ret;
    private List<Inbox> inbox;

    public List<Inbox> getInbox() {
        return inbox;
    }
}
