/*
 * Holds one job listing as a flat bean: identifiers, counts and descriptions are all strings, next
 * to a nested Jobcate, a nested Company and a list of Jobtag entries. Setters only assign and
 * getters only return the stored reference, so nothing is validated, converted or kept in step
 * between related fields. getKey combines the job id with the delivery count, and toString prints
 * the fields, with nested objects rendered by their own toString.
 */
package com.galvabex.work.model;

import java.util.List;

public class Job implements IKey {

    private String jobid;

    /**
     * companyid, company, companyname and companyinfo are set independently and changing one never
     * updates the others, so a caller that sets the id must also set the nested Company or the
     * name if it wants them to agree.
     */
    private String companyid;

    private String agencyid;

    private String name;

    private String salary;

    private String degree;

    private String workyear;

    private String welfare;

    /**
     * Stored as a string like the other number-like fields here, so callers parse it themselves;
     * an unset value stays null.
     */
    private String num;

    /**
     * cityid and citystr, like distid and diststr, are separate fields with no link in this class,
     * so setting the id does not produce the text.
     */
    private String cityid;

    private String distid;

    private String address;

    private String pos;

    private String jobdesc;

    /**
     * Part of getKey, so the key of a listing changes whenever this count is set to a new value.
     */
    private String deliverynum;

    private String ctime;

    /**
     * mtime and mtimestr are stored apart, and setting mtime leaves mtimestr as it was.
     */
    private String mtime;

    /**
     * jobcateid, jobcatename and jobcateinfo are three independent fields; neither the name nor
     * the nested Jobcate is derived from the id.
     */
    private String jobcateid;

    private String pay;

    private String age;

    /**
     * A plain string held apart from jobtagList; setting one does not fill the other.
     */
    private String tag;

    private String del;

    private String company;

    private String paydesc;

    private String roomdesc;

    private String welfaredesc;

    private String hiredesc;

    private String collectnum;

    private String stop;

    private String mtimestr;

    private Jobcate jobcateinfo;

    private Company companyinfo;

    private String diststr;

    private String companyname;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String jobcatename;

    /**
     * Stays null when no tags are set, and toString then prints null for it.
     */
    private List<Jobtag> jobtagList;

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getJobcatename() {
        return jobcatename;
    }

    public void setJobcatename(String jobcatename) {
        this.jobcatename = jobcatename;
    }

    public String getAgencyid() {
        return agencyid;
    }

    public void setAgencyid(String agencyid) {
        this.agencyid = agencyid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getWorkyear() {
        return workyear;
    }

    public void setWorkyear(String workyear) {
        this.workyear = workyear;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getDistid() {
        return distid;
    }

    public void setDistid(String distid) {
        this.distid = distid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getJobdesc() {
        return jobdesc;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from the result
     * changes this Job.
     */
    public List<Jobtag> getJobtagList() {
        return jobtagList;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show
     * through this Job.
     */
    public void setJobtagList(List<Jobtag> jobtagList) {
        this.jobtagList = jobtagList;
    }

    public void setJobdesc(String jobdesc) {
        this.jobdesc = jobdesc;
    }

    /**
     * Returns the raw string; a caller wanting a number must parse it and handle null or
     * non-numeric text.
     */
    public String getDeliverynum() {
        return deliverynum;
    }

    public void setDeliverynum(String deliverynum) {
        this.deliverynum = deliverynum;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public String getJobcateid() {
        return jobcateid;
    }

    public void setJobcateid(String jobcateid) {
        this.jobcateid = jobcateid;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getPaydesc() {
        return paydesc;
    }

    public void setPaydesc(String paydesc) {
        this.paydesc = paydesc;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRoomdesc() {
        return roomdesc;
    }

    public void setRoomdesc(String roomdesc) {
        this.roomdesc = roomdesc;
    }

    public String getWelfaredesc() {
        return welfaredesc;
    }

    public void setWelfaredesc(String welfaredesc) {
        this.welfaredesc = welfaredesc;
    }

    public String getHiredesc() {
        return hiredesc;
    }

    public void setHiredesc(String hiredesc) {
        this.hiredesc = hiredesc;
    }

    /**
     * Returned as a string like deliverynum, with the same need to parse before counting.
     */
    public String getCollectnum() {
        return collectnum;
    }

    public void setCollectnum(String collectnum) {
        this.collectnum = collectnum;
    }

    public String getMtimestr() {
        return mtimestr;
    }

    public void setMtimestr(String mtimestr) {
        this.mtimestr = mtimestr;
    }

    public Jobcate getJobcateinfo() {
        return jobcateinfo;
    }

    public void setJobcateinfo(Jobcate jobcateinfo) {
        this.jobcateinfo = jobcateinfo;
    }

    public Company getCompanyinfo() {
        return companyinfo;
    }

    public void setCompanyinfo(Company companyinfo) {
        this.companyinfo = companyinfo;
    }

    public String getDiststr() {
        return diststr;
    }

    public void setDiststr(String diststr) {
        this.diststr = diststr;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    /**
     * Declared after most accessors but behaves like every other field: it is null until
     * setCitystr is called.
     */
    private String citystr;

    public String getCitystr() {
        return citystr;
    }

    public void setCitystr(String citystr) {
        this.citystr = citystr;
    }

    /**
     * Only jobid and deliverynum enter the key, so two listings with the same id and delivery
     * count but different other fields share a key.
     */
    @Override
    public String getKey() {
        // For example, jobid "88" and deliverynum "5" give "88_5". A null deliverynum gives
        // "88_null".
        return jobid + "_" + deliverynum;
    }

    @Override
    public String toString() {
        // String fields are quoted in the output except diststr and citystr, which are printed
        // bare; jobcateinfo, companyinfo and each Jobtag in jobtagList add their own toString
        // text.
        return "Job{" +
                "jobid='" + jobid + '\'' +
                ", companyid='" + companyid + '\'' +
                ", agencyid='" + agencyid + '\'' +
                ", name='" + name + '\'' +
                ", salary='" + salary + '\'' +
                ", degree='" + degree + '\'' +
                ", workyear='" + workyear + '\'' +
                ", welfare='" + welfare + '\'' +
                ", num='" + num + '\'' +
                ", cityid='" + cityid + '\'' +
                ", distid='" + distid + '\'' +
                ", address='" + address + '\'' +
                ", pos='" + pos + '\'' +
                ", jobdesc='" + jobdesc + '\'' +
                ", deliverynum='" + deliverynum + '\'' +
                ", ctime='" + ctime + '\'' +
                ", mtime='" + mtime + '\'' +
                ", jobcateid='" + jobcateid + '\'' +
                ", pay='" + pay + '\'' +
                ", age='" + age + '\'' +
                ", tag='" + tag + '\'' +
                ", del='" + del + '\'' +
                ", company='" + company + '\'' +
                ", paydesc='" + paydesc + '\'' +
                ", roomdesc='" + roomdesc + '\'' +
                ", welfaredesc='" + welfaredesc + '\'' +
                ", hiredesc='" + hiredesc + '\'' +
                ", collectnum='" + collectnum + '\'' +
                ", stop='" + stop + '\'' +
                ", mtimestr='" + mtimestr + '\'' +
                ", jobcateinfo=" + jobcateinfo +
                ", companyinfo=" + companyinfo +
                ", diststr=" + diststr +
                ", jobtagList=" + jobtagList +
                ", citystr=" + citystr +
                '}';
    }
}
