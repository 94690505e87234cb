/*
 * Wraps a File that WebUtils.doPost sends as one part of a multipart request.
 */
package com.fenbevik.nlmmaster.http.api;

import java.io.File;

/**
 * 上传的文件
 */
public class FileItem {

	private final File file;

	public FileItem(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
