/*
 * Stores settings as strings in the application's private preference file "nlmmaster". saveObject
 * converts any value with String.valueOf, so getObject gives back either a String or null.
 */
package com.fenbevik.nlmmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbevik.nlmmaster.application.MyApplication;

/**
 * 应用配置的保存与读取
 */
public class SharedPreferencesUtil {

	private static SharedPreferences preferences() {
		return MyApplication.getIns().getSharedPreferences("nlmmaster", Context.MODE_PRIVATE);
	}

	public static void saveObject(String key, Object value) {
		// A null value goes to putString(key, null), which Android treats as removing the key.
		// apply updates memory at once and writes to disk in the background.
		preferences().edit().putString(key, value == null ? null : String.valueOf(value)).apply();
	}

	// 未保存时为 null
	public static Object getObject(String key) {
		return preferences().getString(key, null);
	}

	public static void deleteObject(String key) {
		preferences().edit().remove(key).apply();
	}
}
