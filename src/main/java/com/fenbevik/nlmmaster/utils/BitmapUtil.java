/*
 * Downloads images through a plain URL stream, either decoding them into a Bitmap or saving them
 * to a file in the app cache directory. Both methods block the calling thread and return null when
 * the download fails with an IOException.
 */
package com.fenbevik.nlmmaster.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenbevik.nlmmaster.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 网络图片下载（在子线程中调用）
 */
public class BitmapUtil {

	public static Bitmap returnBitmap(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// decodeStream can also return null when the bytes aren't a decodable image.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 下载到应用缓存目录，返回文件路径
	public static String returnFilePath(String url) {
		// Keeps the last path segment and drops any query, so a url ending in /img/pic.jpg?v=2
		// gives pic.jpg.
		String name = url.substring(url.lastIndexOf("/") + 1).split("\\?")[0];
		// The millisecond prefix keeps repeated downloads of the same name in separate files, such
		// as <millis>_pic.jpg.
		File file = new File(MyApplication.getIns().getCacheDir(), System.currentTimeMillis() + "_" + name);
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			WebUtils.copy(in, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
