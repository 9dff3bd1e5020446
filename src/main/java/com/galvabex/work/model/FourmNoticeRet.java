package com.galvabex.work.model;

import java.util.List;

/**
 * Reply holding a ret code, a notice list and a total; total is a String.
 */
public class FourmNoticeRet {
    private int ret;

    private List<FourmNotice> noticeList;

    private String total;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<FourmNotice> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<FourmNotice> noticeList) {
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
        return "FourmNoticeRet{" +
                "ret=" + ret +
                ", noticeList=" + noticeList +
                ", total='" + total + '\'' +
                '}';
    }
}
