package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the user's collected jobs.
 */
public class CollectRet {
    /**
     * ret is never read here; collectList is null when absent.
     */
    private int ret;
    private List<Collect> collectList;

    public List<Collect> getCollectList() {
        return collectList;
    }
}
