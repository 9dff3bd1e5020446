/*
 * Carries a status int and a list of PrizeDate groups, each of which holds its own list of Prize
 * entries; toString prints both fields.
 */
package com.galvabex.work.model;

import java.util.List;

public class MyPrizeListRet {

    private int ret;

    private List<PrizeDate> prizeList;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<PrizeDate> getPrizeList() {
        return prizeList;
    }

    public void setPrizeList(List<PrizeDate> prizeList) {
        this.prizeList = prizeList;
    }

    @Override
    public String toString() {
        return "MyPrizeListRet{" +
                "ret=" + ret +
                ", prizeList=" + prizeList +
                '}';
    }
}
