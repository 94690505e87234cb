/*
 * Returns the absolute path of the primary external storage root as the base directory for stored
 * files.
 */
package com.fenbevik.nlmmaster.utils;

import android.os.Environment;

public class FileUtils {

	// 拍照等文件的存放目录（FileProvider 的 external-path）
	public static String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
