/*
 * Holds one ranking row: a user id, an accgold amount kept as a string, two time strings, the
 * ranked User and an int position. getKey joins the id with the position, and toString prints
 * every field.
 */
package com.galvabex.work.model;

public class Rank implements IKey {

    private String uid;

    /**
     * Kept as a string here, unlike the int accgold in User, so it must be parsed before numeric
     * sorting or sums.
     */
    private String accgold;

    private String ctime;

    private String mtime;

    private User userInfo;

    /**
     * An int, so it reads 0 until setRank is called, and the key then ends in _0.
     */
    private int rank;


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccgold() {
        return accgold;
    }

    public void setAccgold(String accgold) {
        this.accgold = accgold;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * uid is joined to the decimal form of rank with "_". For example, uid "7" at rank 12 gives
     * "7_12".
     */
    @Override
    public String getKey() {
        return uid + "_" + rank;
    }

    @Override
    public String toString() {
        return "Rank{" +
                "uid='" + uid + '\'' +
                ", accgold='" + accgold + '\'' +
                ", ctime='" + ctime + '\'' +
                ", mtime='" + mtime + '\'' +
                ", userInfo=" + userInfo +
                ", rank=" + rank +
                '}';
    }
}
