/*
 * Holds one inbox entry as plain strings plus two nested objects, a User in toUserInfo and a
 * Message in messageInfo, filled through setters and read through getters with no checks or
 * conversion. getKey builds an identifier from four of the fields, and toString prints every
 * field, passing the nested objects to their own toString.
 */
package com.galvabex.work.model;

public class Inbox implements IKey {

    private String uid;

    private String dialogueid;

    private String uids;

    private String mid;

    /**
     * Held as a string, so a count must be parsed before any arithmetic; it is one of the four
     * parts of getKey, so setting a new value here changes the key.
     */
    private String unreadnum;

    private String isopen;
    private String ctime;
    private String mtime;


    /**
     * Nothing here ties this object to uid or uids; setting one leaves the others unchanged.
     */
    private User toUserInfo;

    private Message messageInfo;


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDialogueid() {
        return dialogueid;
    }

    public void setDialogueid(String dialogueid) {
        this.dialogueid = dialogueid;
    }

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getUnreadnum() {
        return unreadnum;
    }

    public void setUnreadnum(String unreadnum) {
        this.unreadnum = unreadnum;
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

    public User getToUserInfo() {
        return toUserInfo;
    }

    public void setToUserInfo(User toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    public Message getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(Message messageInfo) {
        this.messageInfo = messageInfo;
    }

    public String getIsopen() {
        return isopen;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    /**
     * The key leaves out uid, uids, ctime, mtime and both nested objects, so two entries that
     * differ only in those give equal keys.
     */
    @Override
    public String getKey() {
        // The fields are joined with "_". For example, dialogueid "12", unreadnum "3", mid "45"
        // and isopen "1" give "12_3_45_1".
        return dialogueid + "_" + unreadnum + "_" + mid + "_" + isopen;
    }

    @Override
    public String toString() {
        // A null field appears as the text null, and the nested objects add their own toString
        // output inline.
        return "Inbox{" +
                "uid='" + uid + '\'' +
                ", dialogueid='" + dialogueid + '\'' +
                ", uids='" + uids + '\'' +
                ", mid='" + mid + '\'' +
                ", unreadnum='" + unreadnum + '\'' +
                ", isopen='" + isopen + '\'' +
                ", ctime='" + ctime + '\'' +
                ", mtime='" + mtime + '\'' +
                ", toUserInfo=" + toUserInfo +
                ", messageInfo=" + messageInfo +
                '}';
    }
}
