/*
 * Publishes a version to Pages.SERVER, starts the home activity and waits until it has started
 * another activity. It then prints the home activity's class, page name and URL, the sorted keys
 * of the web view's "handlers" map, and the started intent's component and extras. It makes no
 * assertions.
 */
package com.fenbevik.nlmmaster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

/** The README's start (not in the test run): the app under Robolectric with its API stand-in on loopback; prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Pages.reset();
		Pages.SERVER.publishVersion("20210601", "修复已知问题", Pages.SERVER.url() + "nlmmaster-2.2.1.apk");
		WebViewActivity home = Pages.startHome(new Intent());
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// take it below.
		Pages.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Field handlers = BridgeWebView.class.getDeclaredField("handlers");
		// setAccessible lets the test read the field whatever its declared access.
		handlers.setAccessible(true);
		Intent opened = shadowOf(home).getNextStartedActivity();
		System.out.println("activity: " + home.getLocalClassName() + ", pageName: " + home.getPageName() + ", url: " + home.getWebView().getUrl());
		// Copying into a TreeMap sorts the handler names, so the printed list has a stable order.
		System.out.println("handlers: " + new TreeMap<>((Map<?, ?>) handlers.get(home.getWebView())).keySet());
		System.out.println("opened: " + opened.getComponent().getShortClassName() + " " + opened.getExtras());
	}
}
