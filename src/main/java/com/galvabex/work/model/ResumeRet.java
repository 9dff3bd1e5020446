/*
 * Pairs a status int with one Resume; the status is 0 and the Resume null until their setters run.
 */
package com.galvabex.work.model;

public class ResumeRet {

	private int ret;
	private Resume resumeInfo;

	public int getRet() {
		return ret;
	}
	public void setRet(int ret) {
		this.ret = ret;
	}
	public Resume getResumeInfo() {
		return resumeInfo;
	}
	public void setResumeInfo(Resume resumeInfo) {
		this.resumeInfo = resumeInfo;
	}


	@Override
	public String toString() {
		return "ResumeRet{" +
				"ret=" + ret +
				", resumeInfo=" + resumeInfo +
				'}';
	}
}
