package com.galvabex.work.model;

/**
 * A job notice (e.g. a delivery to or a reply about a job): who, which job, the text and time.
 */
public class JobNotice implements IKey {
    private String jobid;
    private String content;
    private String ctime;
    private User userInfo;

    public String getJobid() {
        return jobid;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public User getUserInfo() {
        return userInfo;
    }

    @Override
    public String getKey() {
        // Includes content, so two notices about one job at the same time differ when their texts
        // do.
        return jobid + ctime + content;
    }
}
