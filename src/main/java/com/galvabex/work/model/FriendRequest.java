package com.galvabex.work.model;

/**
 * An incoming friend request: the requester's uid and profile, a message and the time.
 */
public class FriendRequest implements IKey {
    private String uid;
    private String content;
    private String ctime;
    private User userInfo;

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public User getUserInfo() {
        return userInfo;
    }

    @Override
    public String getKey() {
        // Keyed by requester and time, so a repeated request from one user is a separate row.
        return uid + ctime;
    }
}
