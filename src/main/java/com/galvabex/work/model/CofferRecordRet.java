/*
 * Pairs an int ret value with a list of CofferRecordDate groups, so each record sits two lists
 * deep: recordList, then each group's date list.
 */
package com.galvabex.work.model;

import java.util.List;

public class CofferRecordRet {

    /**
     * ret is 0 until setRet is called.
     */
    private int ret;
    private List<CofferRecordDate> recordList;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<CofferRecordDate> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<CofferRecordDate> recordList) {
        this.recordList = recordList;
    }

    @Override
    public String toString() {
        return "CofferRecordRet{" +
                "ret=" + ret +
                ", recordList=" + recordList +
                '}';
    }
}
