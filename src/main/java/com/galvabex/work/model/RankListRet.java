package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the gold ranking.
 */
public class RankListRet {
    /**
     * ret is never read here; rankList is null when absent.
     */
    private int ret;
    private List<Rank> rankList;

    public List<Rank> getRankList() {
        return rankList;
    }
}
