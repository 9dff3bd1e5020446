package com.galvabex.work.model;

/**
 * Reply carrying the signed-in user's profile.
 */
public class UserInfoRet {
    private int ret;
    /**
     * Null when the reply carries no userInfo; ret is never read.
     */
    private User userInfo;

    public User getUserInfo() {
        return userInfo;
    }
}
