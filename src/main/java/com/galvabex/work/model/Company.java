/*
 * Holds one company's details as plain fields, each with a getter and setter, plus a toString that
 * prints them. Nearly every value is a String, including counts, flags and coordinates, so numeric
 * use needs parsing first. Several facts are stored twice, as an id next to a display name or
 * nested object, such as industryid, industryname and industryInfo, and nothing here keeps those
 * pairs consistent. Setters store what they are given with no checks, so any field can be null.
 */
package com.galvabex.work.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field. A Company whose jobList, distInfo or
 * industryInfo is non-null can be serialized only if Job, Dist, Industry and the list's own class
 * are Serializable too; otherwise writeObject throws NotSerializableException.
 */
public class Company implements Serializable {
    //      企业id
    private String companyid;
    //      企业全称
    private String name;
    //      地址
    private String address;
    //      地址首字符拼音
    private String cityid;
    //      经纬度
    private String pos;
    //      公司官网
    private String website;
    //      详细介绍
    private String intro;
    //      创建时间
    private String ctime;
    //      修改时间
    private String mtime;
    //      地区
    private String distid;
    //      简称
    private String shortname;
    //      所属行业
    private String industryid;
    //      相册
    private String photoid;
    //删除
    private String del;
    //      公司规模
    private String scale;
    //      公司性质
    private String prop;
    //      融资阶段
    private String invest;
    //      行政区域
    private String area;
    //      营业执照号
    private String crn;
    //      简介
    private String brief;
    //      图片总数
    private String photonum;
    //      招聘数量
    private String jobnum;
    //      关注人数
    private String follownum;
    //      图标
    private String icon;
    //      简介
    private String shortintro;
    //      认证信息
    private String isverify;
    //      图标链接
    private String iconurl;
    //      所属行业
    private String industryname;
    //      公司规模
    private String scalename;
    //      公司性质
    private String propname;
    //评论数
    private String commentnum;
    //招聘第一条信息
    private List<Job> jobList;
    //地区信息
    private Dist distInfo;
    //所属行业信息
    private Industry industryInfo;
    //委托职场经理ID
    private String agent;

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * shortintro and brief both carry a short introduction, per their field comments, and intro
     * the full one. They are three independent fields, and setting one leaves the others
     * unchanged.
     */
    public String getShortintro() {
        return shortintro;
    }

    public void setShortintro(String shortintro) {
        this.shortintro = shortintro;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    /**
     * pos holds the coordinates in a single String. Nothing here splits it, so its format is
     * whatever the setter received.
     */
    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * ctime and mtime are kept as Strings with no parsing, so comparing them as text orders them
     * correctly only if every value shares one fixed format.
     */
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

    public String getDistid() {
        return distid;
    }

    public void setDistid(String distid) {
        this.distid = distid;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    /**
     * industryid, industryname and industryInfo describe the same industry, but each has its own
     * setter, so changing one leaves the other two as they were.
     */
    public String getIndustryid() {
        return industryid;
    }

    public void setIndustryid(String industryid) {
        this.industryid = industryid;
    }

    public String getPhotoid() {
        return photoid;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    /**
     * del is only stored and printed; nothing in this class acts on its value.
     */
    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    /**
     * scale and scalename form the same id-and-label pair as prop and propname, and are just as
     * unsynchronised.
     */
    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public String getInvest() {
        return invest;
    }

    public void setInvest(String invest) {
        this.invest = invest;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * photonum, jobnum, follownum and commentnum are counts held as Strings, so they need parsing
     * before arithmetic, and an unset count is null rather than 0.
     */
    public String getPhotonum() {
        return photonum;
    }

    public void setPhotonum(String photonum) {
        this.photonum = photonum;
    }

    public String getJobnum() {
        return jobnum;
    }

    public void setJobnum(String jobnum) {
        this.jobnum = jobnum;
    }

    public String getFollownum() {
        return follownum;
    }

    public void setFollownum(String follownum) {
        this.follownum = follownum;
    }

    /**
     * icon and iconurl are stored separately; neither is derived from the other here.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getIndustryname() {
        return industryname;
    }

    public void setIndustryname(String industryname) {
        this.industryname = industryname;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public String getScalename() {
        return scalename;
    }

    public void setScalename(String scalename) {
        this.scalename = scalename;
    }

    public String getPropname() {
        return propname;
    }

    public void setPropname(String propname) {
        this.propname = propname;
    }

    /**
     * distInfo pairs with distid the way industryInfo pairs with industryid, with no check that
     * they match.
     */
    public Dist getDistInfo() {
        return distInfo;
    }

    public void setDistInfo(Dist distInfo) {
        this.distInfo = distInfo;
    }

    public Industry getIndustryInfo() {
        return industryInfo;
    }

    public void setIndustryInfo(Industry industryInfo) {
        this.industryInfo = industryInfo;
    }

    /**
     * isverify is a String, not a boolean, so reading it means comparing text.
     */
    public String getIsverify() {
        return isverify;
    }

    public void setIsverify(String isverify) {
        this.isverify = isverify;
    }

    /**
     * jobList is stored as given, not copied, so changes made through the caller's list appear
     * here as well.
     */
    public List<Job> getJobList() {
        return jobList;
    }

    public void setJobList(List<Job> jobList) {
        this.jobList = jobList;
    }

    /**
     * agent is the only field toString leaves out.
     */
    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    /**
     * Builds the text by string concatenation, which calls toString on distInfo, industryInfo and
     * jobList so their output appears nested; null fields print as null.
     */
    @Override
    public String toString() {
        return "Company{" +
                "companyid='" + companyid + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", cityid='" + cityid + '\'' +
                ", pos='" + pos + '\'' +
                ", website='" + website + '\'' +
                ", intro='" + intro + '\'' +
                ", ctime='" + ctime + '\'' +
                ", mtime='" + mtime + '\'' +
                ", distid='" + distid + '\'' +
                ", shortname='" + shortname + '\'' +
                ", industryid='" + industryid + '\'' +
                ", photoid='" + photoid + '\'' +
                ", del='" + del + '\'' +
                ", scale='" + scale + '\'' +
                ", prop='" + prop + '\'' +
                ", invest='" + invest + '\'' +
                ", area='" + area + '\'' +
                ", crn='" + crn + '\'' +
                ", brief='" + brief + '\'' +
                ", photonum='" + photonum + '\'' +
                ", jobnum='" + jobnum + '\'' +
                ", follownum='" + follownum + '\'' +
                ", icon='" + icon + '\'' +
                ", shortintro='" + shortintro + '\'' +
                ", isverify='" + isverify + '\'' +
                ", iconurl='" + iconurl + '\'' +
                ", industryname='" + industryname + '\'' +
                ", commentnum='" + commentnum + '\'' +
                ", scalename='" + scalename + '\'' +
                ", propname='" + propname + '\'' +
                ", distInfo=" + distInfo +
                ", industryInfo=" + industryInfo +
                ", jobList=" + jobList +
                '}';
    }
}
