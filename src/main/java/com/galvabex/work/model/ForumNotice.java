package com.galvabex.work.model;

/**
 * A forum notice. content is an object holding the post's postid; type "1301" allows no reply.
 */
public class ForumNotice implements IKey {
    private String type;
    private String ctime;
    private String content1;
    private String content2;
    private Post content;
    private User userInfo;

    public String getType() {
        return type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public Post getContent() {
        return content;
    }

    public User getUserInfo() {
        return userInfo;
    }

    @Override
    public String getKey() {
        // The key leaves out content and userInfo, so two notices with one type, time and texts
        // share a key.
        return type + ctime + content1 + content2;
    }
}
