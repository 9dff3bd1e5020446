package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of an invitee list; inviteUser holds the invite counts.
 */
public class InviteeListRet {
    private int ret;
    /**
     * Null when the reply has no inviteUser object.
     */
    private User inviteUser;
    private List<User> inviteeList;

    public User getInviteUser() {
        return inviteUser;
    }

    public List<User> getInviteeList() {
        return inviteeList;
    }
}
