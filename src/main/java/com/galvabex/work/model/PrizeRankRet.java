package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the prize winners list.
 */
public class PrizeRankRet {
    /**
     * ret is never read here; prizeRankList is null when absent.
     */
    private int ret;
    private List<PrizeRank> prizeRankList;

    public List<PrizeRank> getPrizeRankList() {
        return prizeRankList;
    }
}
