/*
 * Builds a path for cached images relative to external storage; for package name p it is
 * Android/data/p/cache/images.
 */
package com.fenbevik.nlmmaster.utils;

import android.content.Context;

public class LocalCacheUtil {

	// 图片缓存目录（相对外部存储），位于应用的外部缓存目录下
	public static String getCacheImgPath(Context context) {
		return "Android/data/" + context.getPackageName() + "/cache/images";
	}
}
