/*
 * Plain holder of three strings, a version number, its description and a download URL, each with a
 * getter and setter.
 */
package com.fenbevik.nlmmaster.dto;

public class TNlmAndroidVersion {
	private String fVersionNum;
	private String fVersionDesc;
	private String fDownloadUrl;
	public String getfVersionNum() {
		return fVersionNum;
	}
	public void setfVersionNum(String fVersionNum) {
		this.fVersionNum = fVersionNum;
	}
	public String getfVersionDesc() {
		return fVersionDesc;
	}
	public void setfVersionDesc(String fVersionDesc) {
		this.fVersionDesc = fVersionDesc;
	}
	public String getfDownloadUrl() {
		return fDownloadUrl;
	}
	public void setfDownloadUrl(String fDownloadUrl) {
		this.fDownloadUrl = fDownloadUrl;
	}
	
}
