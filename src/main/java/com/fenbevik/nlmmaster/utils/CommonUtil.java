/*
 * Reports whether the device has a connected active network, using the system connectivity service
 * obtained from the application instance.
 */
package com.fenbevik.nlmmaster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenbevik.nlmmaster.application.MyApplication;

public class CommonUtil {

	// 判断网络是否连接
	public static boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no default network, getActiveNetworkInfo returns null, which counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
