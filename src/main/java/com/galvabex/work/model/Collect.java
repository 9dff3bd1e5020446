package com.galvabex.work.model;

/**
 * A collected job, keyed by jobid like Delivery.
 */
public class Collect implements IKey {
    //  职位id
    private String jobid;
    //  职位信息
    private Job jobInfo;
    //  企业信息
    private Company companyInfo;

    public String getJobid() {
        return jobid;
    }

    public Job getJobInfo() {
        return jobInfo;
    }

    public Company getCompanyInfo() {
        return companyInfo;
    }

    /**
     * The key is jobid alone, so changed job or company details keep the same key.
     */
    @Override
    public String getKey() {
        return jobid;
    }
}
