package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the friend list.
 */
public class FriendListRet {
    /**
     * ret is never read here; friendList is null when absent.
     */
    private int ret;
    private List<User> friendList;

    public List<User> getFriendList() {
        return friendList;
    }
}
