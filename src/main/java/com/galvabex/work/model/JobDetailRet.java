/*
 * Bundles a job with its related data: a status int, the Job itself, the company and agency behind
 * it, the deliver and collect flags as strings, a list of users who delivered resumes, company
 * photos, and two more User objects. Each field is filled and read through its own setter and
 * getter, with nothing computed between them.
 */
package com.galvabex.work.model;

import java.util.List;

public class JobDetailRet {

	/**
	 * Reads 0 until setRet is called, since an int field defaults to that.
	 */
	private int ret;
	private Job jobInfo;
	//公司的信息
	private Company companyInfo;
	private Agency agencyInfo;
	//是否已简历投递
	private String deliver;
	//是否已收藏
	private String collect;
	//简历投递用户
	private List<User> deliveryUserList;
	private List<CompanyPhoto> photoList;

	/**
	 * userInfo and agentInfo are both User objects held separately; setting one does not touch the
	 * other.
	 */
	private User userInfo;
	private User agentInfo;

	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public Agency getAgencyInfo() {
		return agencyInfo;
	}
	public void setAgencyInfo(Agency agencyInfo) {
		this.agencyInfo = agencyInfo;
	}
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

	public String getDeliver() {
		return deliver;
	}
	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
	public List<User> getDeliveryUserList() {
		return deliveryUserList;
	}

	public void setDeliveryUserList(List<User> deliveryUserList) {
		this.deliveryUserList = deliveryUserList;
	}

	public List<CompanyPhoto> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<CompanyPhoto> photoList) {
		this.photoList = photoList;
	}

	public User getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}

	public User getAgentInfo() {
		return agentInfo;
	}

	public void setAgentInfo(User agentInfo) {
		this.agentInfo = agentInfo;
	}

	@Override
	public String toString() {
		// Lists and nested objects are printed through their own toString, and a null one appears
		// as null.
		return "JobDetailRet{" +
				"ret=" + ret +
				", jobInfo=" + jobInfo +
				", companyInfo=" + companyInfo +
				", agencyInfo=" + agencyInfo +
				", delivery='" + deliver + '\'' +
				", collect='" + collect + '\'' +
				", deliveryUserList=" + deliveryUserList +
				", photoList=" + photoList +
				", userInfo=" + userInfo +
				'}';
	}
}
