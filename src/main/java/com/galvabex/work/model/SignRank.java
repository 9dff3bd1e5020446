package com.galvabex.work.model;

/**
 * One sign-in ranking row: num is the count of days (a string), rank the position.
 */
public class SignRank implements IKey {
    private String num;
    private int rank;
    private User userInfo;

    public String getNum() {
        return num;
    }

    public int getRank() {
        return rank;
    }

    public User getUserInfo() {
        return userInfo;
    }

    @Override
    public String getKey() {
        // Needs userInfo set; rank is an int, so it joins the key as digits.
        return userInfo.getUid() + num + rank;
    }
}
