package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the incoming friend requests.
 */
public class FriendRequestListRet {
    /**
     * ret is never read here; requestList is null when absent.
     */
    private int ret;
    private List<FriendRequest> requestList;

    public List<FriendRequest> getRequestList() {
        return requestList;
    }
}
