/*
 * Carries a status int, a list of SystemNotice entries and a string total, with the same three
 * fields as JobNoticeRet.
 */
package com.galvabex.work.model;

import java.util.List;

public class SystemNoticeRet {
    private int ret;
    private List<SystemNotice> noticeList;

    /**
     * Stored as text and not derived from noticeList.
     */
    private String total;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<SystemNotice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<SystemNotice> noticeList) {
        this.noticeList = noticeList;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
