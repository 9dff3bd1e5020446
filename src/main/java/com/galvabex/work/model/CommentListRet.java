package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of a page of a post's comments.
 */
public class CommentListRet {
    /**
     * ret is never read here; commentList is null when absent.
     */
    private int ret;
    private List<CommentInfo> commentList;

    public List<CommentInfo> getCommentList() {
        return commentList;
    }
}
