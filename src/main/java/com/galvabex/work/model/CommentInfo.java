/*
 * Holds one comment or reply: its ids, the author's uid, creation time, text, the mentioned uid, a
 * like count, and User objects for the author and the mentioned user. Each field has a plain
 * getter and setter that store what they receive without checks, so any of them may be null.
 */
package com.galvabex.work.model;

public class CommentInfo {
    //评论id
    private String cid;
    //帖子id
    private String thread_cid;
    //发表评论的uid
    private String uid;
    //发表评论的时间 时间戳
    private String ctime;
    //评论内容
    private String content;
    //提到的uid
    private String touid;
    /**
     * likeNum is a count kept as a String, so it needs parsing before arithmetic, and it is null
     * rather than 0 when never set.
     */
    private String likeNum;

    //用户信息
    private User userInfo;
    //提到的用户信息
    private User toUserInfo;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getThread_cid() {
        return thread_cid;
    }

    public void setThread_cid(String thread_cid) {
        this.thread_cid = thread_cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * del is declared among the accessors but is an ordinary field, and it is the only field
     * toString does not print.
     */
    private String del;

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public User getToUserInfo() {
        return toUserInfo;
    }

    public void setToUserInfo(User toUserInfo) {
        this.toUserInfo = toUserInfo;
    }

    /**
     * Nested User objects print through their own toString, and unset fields print as null.
     */
    @Override
    public String toString() {
        return "CommentInfo{" +
                "cid='" + cid + '\'' +
                ", thread_cid='" + thread_cid + '\'' +
                ", uid='" + uid + '\'' +
                ", ctime='" + ctime + '\'' +
                ", content='" + content + '\'' +
                ", touid='" + touid + '\'' +
                ", likeNum='" + likeNum + '\'' +
                ", userInfo=" + userInfo +
                ", toUserInfo=" + toUserInfo +
                '}';
    }
}
