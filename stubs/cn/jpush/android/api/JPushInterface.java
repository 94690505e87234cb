package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Stand-in for the JPush client (not served here; there is no push service): only the calls the app makes.
 * clearAllNotifications cancels the app's notifications.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
