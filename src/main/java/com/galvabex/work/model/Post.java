/*
 * Holds a forum post as filled from a server reply, with its author, photos, liking users and
 * comments. Only the like count, comment count and like flag have setters, so a screen can change
 * them in place after a like or comment without reloading the post.
 */
package com.galvabex.work.model;

import java.util.List;

/**
 * A forum post. name is the channel name; likenum, commentnum and isLike ("1" liked) are strings
 * and are part of the key, so a refresh redraws a row whose counts changed.
 */
public class Post implements IKey {
    private String postid;
    private String uid;
    private String address;
    private String ctime;
    private String content;
    private String name;
    private String likenum;
    private String commentnum;
    private String isLike;
    private User userInfo;
    private List<Photo> photoList;
    private List<User> likeUserList;
    private List<CommentInfo> commentList;

    public String getPostid() {
        return postid;
    }

    public String getUid() {
        return uid;
    }

    public String getAddress() {
        return address;
    }

    public String getCtime() {
        return ctime;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getLikenum() {
        return likenum;
    }

    public void setLikenum(String likenum) {
        this.likenum = likenum;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public List<User> getLikeUserList() {
        return likeUserList;
    }

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    @Override
    public String getKey() {
        // Plain concatenation with no separator, and a null field adds the text "null". For
        // example, postid "7", likenum "12", commentnum "3" and isLike "1" give "71231".
        return postid + likenum + commentnum + isLike;
    }
}
