package com.fenbevik.nlmmaster;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenbevik.nlmmaster.activity.StartActivity;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.handler.DrawerHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.fenbevik.nlmmaster.utils.WebViewPool;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests: the API stand-in, a fresh app state, the app's own start, and what a page does through the bridge. */
public final class Pages {

	/**
	 * Started once when the class loads and shared by all tests in the run.
	 */
	public static final ApiServer SERVER = startServer();
	/**
	 * Grows over the whole run, so every callbackId is unique and an answer can be matched by its
	 * responseId.
	 */
	private static int callbackId;

	private static ApiServer startServer() {
		try {
			return ApiServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** As in a new process (the app's statics live on between Robolectric tests); server_url points at the stand-in. */
	public static void reset() throws Exception {
		MyApplication.actList.clear();
		DrawerHandler.setViewCon(null);
		DrawerHandler.setWebCon(null);
		// Drops the pool singleton so the next page builds fresh web views.
		Field pool = WebViewPool.class.getDeclaredField("instance");
		pool.setAccessible(true);
		pool.set(null, null);
		// FileProvider keeps path strategies in a static cache. Each Robolectric test has new app
		// folders, so a stale entry would resolve to the wrong ones.
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		SharedPreferencesUtil.saveObject("server_url", SERVER.url());
		// No version is published by default, so no update dialog opens.
		SERVER.publishVersion(null, null, null);
	}

	/** The launcher, started with these extras, opens the home page. */
	public static WebViewActivity startHome(Intent launch) {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		// StartActivity does not show a page itself; the next activity it starts is the home page.
		return open(shadowOf(start).getNextStartedActivity());
	}

	public static WebViewActivity open(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	/** The page calls a native handler; returns what came back to its callback (null: no answer). */
	public static String call(BridgeWebView page, String handlerName, String data) {
		JsonObject message = new JsonObject();
		message.addProperty("handlerName", handlerName);
		message.addProperty("data", data);
		message.addProperty("callbackId", "js_" + (++callbackId));
		navigate(page, "[" + message + "]");
		JsonObject answer = lastMessage(page);
		// The answer is read before idling, so pushes that idling lets through can't hide it.
		idle();
		// Null when the last message is not the reply to this id, for example for an unknown
		// handler or a reply that comes later.
		return answer != null && message.get("callbackId").equals(answer.get("responseId")) ? answer.get("responseData").getAsString() : null;
	}

	/** The page's bridge script sends these messages to native. */
	public static void navigate(BridgeWebView page, String messages) {
		WebView view = (WebView) page.getView();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nlmbridge://" + Uri.encode(messages));
	}

	/** The last message native sent to the page. */
	public static JsonObject lastMessage(BridgeWebView page) {
		String js = shadowOf((WebView) page.getView()).getLastEvaluatedJavascript();
		// Takes what lies between the first '(' and the last ')', which must be a raw JSON object.
		// For example, _handleMessageFromNative({"a":1}) gives {"a":1}.
		return js == null || !js.contains("_handleMessageFromNative") ? null
				: JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject();
	}

	/** What native last pushed to the page under this name, or null. */
	public static String pushed(BridgeWebView page, String handlerName) {
		JsonObject message = lastMessage(page);
		return message != null && message.has("handlerName") && message.get("handlerName").getAsString().equals(handlerName)
				? message.get("data").getAsString() : null;
	}

	/** Taps the item with this label in the dialog on screen (an ActionSheetDialog). */
	public static void choose(String label) {
		// Expects the dialog content's first child to be the item list, with every item a
		// TextView.
		ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(label)) {
				items.getChildAt(i).performClick();
				// Idles so the work posted by the click runs before the caller checks the result.
				idle();
				return;
			}
		}
		fail("no item " + label);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until what other threads started is done (5 s at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 100 rounds of 50 ms make the 5 s limit. Each round idles first so the main-thread posts
		// from other threads can run.
		for (int i = 0; i < 100; i++) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
