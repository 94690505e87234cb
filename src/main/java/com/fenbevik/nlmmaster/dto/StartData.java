/*
 * Serializable holder for a single startup-image URI string; the fixed serialVersionUID keeps its
 * serialized form compatible.
 */
package com.fenbevik.nlmmaster.dto;

import java.io.Serializable;

public class StartData implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String fStartupImgReuri;

	public String getfStartupImgReuri() {
		return fStartupImgReuri;
	}

	public void setfStartupImgReuri(String fStartupImgReuri) {
		this.fStartupImgReuri = fStartupImgReuri;
	}
	
	
}
