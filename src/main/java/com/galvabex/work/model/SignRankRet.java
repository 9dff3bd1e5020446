/*
 * Carries a status int and a list of SignRank entries, each stored and returned by reference
 * through its accessors.
 */
package com.galvabex.work.model;

import java.util.List;

public class SignRankRet {

    private int ret;


    private List<SignRank> signRankList;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public List<SignRank> getSignRankList() {
        return signRankList;
    }

    public void setSignRankList(List<SignRank> signRankList) {
        this.signRankList = signRankList;
    }
}
