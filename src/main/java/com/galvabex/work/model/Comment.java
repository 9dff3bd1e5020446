/*
 * Pairs one CommentInfo, the thread entry, with the list of CommentInfo replies under it. Both are
 * stored as given with no copying or checks, and toString prints them.
 */
package com.galvabex.work.model;

import java.util.List;

//评论（含回复）
public class Comment {

    //帖子
    private CommentInfo thread;
    //回复
    private List<CommentInfo> reply;

    public CommentInfo getThread() {
        return thread;
    }

    public void setThread(CommentInfo thread) {
        this.thread = thread;
    }

    public List<CommentInfo> getReply() {
        return reply;
    }

    public void setReply(List<CommentInfo> reply) {
        this.reply = reply;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "thread=" + thread +
                ", reply=" + reply +
                '}';
    }
}
