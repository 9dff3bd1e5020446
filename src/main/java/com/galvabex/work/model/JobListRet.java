package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of a job list.
 */
public class JobListRet {
    /**
     * ret is never read here; jobList is null when absent.
     */
    private int ret;
    private List<Job> jobList;

    public List<Job> getJobList() {
        return jobList;
    }
}
