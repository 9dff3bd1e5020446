/*
 * Pairs a status int with one Post, filled through setters; toString prints the Post through its
 * own toString, or null when unset.
 */
package com.galvabex.work.model;

public class PostDetailRet {

    private int ret;

    private Post postInfo;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public Post getPostInfo() {
        return postInfo;
    }

    public void setPostInfo(Post postInfo) {
        this.postInfo = postInfo;
    }

    @Override
    public String toString() {
        return "PostDetailRet{" +
                "ret=" + ret +
                ", postInfo=" + postInfo +
                '}';
    }
}
