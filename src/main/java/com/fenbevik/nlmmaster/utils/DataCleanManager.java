/*
 * Empties the internal cache directory and, when external storage is mounted, the external cache
 * directory, deleting their contents depth first.
 */
package com.fenbevik.nlmmaster.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用缓存（内部缓存与外部缓存，含图片缓存）
 */
public class DataCleanManager {

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// 删除目录下的所有文件，保留目录本身
	private static void deleteDir(File dir) {
		// listFiles gives null for a plain file or an unreadable directory, which ends the
		// recursion; a null external cache directory also stops here.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Children go first because File.delete fails on a directory that isn't empty.
			deleteDir(file);
			file.delete();
		}
	}
}
