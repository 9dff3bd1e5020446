/*
 * Records one job application: the uid, the job id, two creation times and a modification time
 * kept as Strings, and the Job and Company objects it refers to. It implements IKey by returning
 * jobid, so two deliveries for the same job give equal keys even when their uid differs.
 */
package com.galvabex.work.model;

public class Delivery implements IKey{
    //  简历id
    private String uid;
    //  职位id
    private String jobid;
    //  投递时间
    private String ctime;
    //  最后一次投递时间
    private String ctimestr;
    //  职位投递最后一次状态修改时间
    private String mtime;
    //  职位信息
    private Job jobInfo;
    //  企业信息
    private Company companyInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCtimestr() {
        return ctimestr;
    }

    public void setCtimestr(String ctimestr) {
        this.ctimestr = ctimestr;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    /**
     * jobInfo and companyInfo are set separately from jobid, and nothing checks that jobInfo
     * describes the same job.
     */
    public Job getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(Job jobInfo) {
        this.jobInfo = jobInfo;
    }

    public Company getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(Company companyInfo) {
        this.companyInfo = companyInfo;
    }

    @Override
    public String getKey() {
        return jobid;
    }

    @Override
    public String toString() {
        return "Delivery{" +
                "uid='" + uid + '\'' +
                ", jobid='" + jobid + '\'' +
                ", ctime='" + ctime + '\'' +
                ", ctimestr='" + ctimestr + '\'' +
                ", mtime='" + mtime + '\'' +
                ", jobInfo=" + jobInfo +
                ", companyInfo=" + companyInfo +
                '}';
    }
}
