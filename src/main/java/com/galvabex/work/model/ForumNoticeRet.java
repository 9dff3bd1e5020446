/*
 * Carries an int ret value, a list of ForumNotice items, and a total kept as a String, each with a
 * plain getter and setter.
 */
package com.galvabex.work.model;

import java.util.List;

public class ForumNoticeRet {
    private int ret;

    private List<ForumNotice> noticeList;

    /**
     * total is independent of noticeList: nothing here keeps it equal to the list's size, and it
     * stays null until set.
     */
    private String total;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<ForumNotice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<ForumNotice> noticeList) {
        this.noticeList = noticeList;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ForumNoticeRet{" +
                "ret=" + ret +
                ", noticeList=" + noticeList +
                ", total='" + total + '\'' +
                '}';
    }
}
