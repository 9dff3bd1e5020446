/*
 * Carries a status int, a list of JobNotice entries and a total held as a string, each set and
 * read only through its accessors.
 */
package com.galvabex.work.model;

import java.util.List;

public class JobNoticeRet {

    private int ret;

    private List<JobNotice> noticeList;

    /**
     * Kept as text and separate from noticeList, so nothing here makes it equal the list's size.
     */
    private String total;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<JobNotice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<JobNotice> noticeList) {
        this.noticeList = noticeList;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
