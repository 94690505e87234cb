/*
 * Process-wide registry of BridgeWebView instances built on the application context. getWebView
 * creates and records a plain view. getPreWebView keeps one preloaded view per name, and
 * getZfbWebView keeps one payment view with its own client; both build on getWebView. clearCache
 * reaches every recorded view, and removeWebView detaches, forgets and destroys one.
 */
package com.fenbevik.nlmmaster.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面、侧滑页、支付宝页使用的BridgeWebView
 */
public class WebViewPool {

	private static WebViewPool instance;

	private final List<BridgeWebView> webViews = new ArrayList<BridgeWebView>();
	private final Map<String, BridgeWebView> preWebViews = new HashMap<String, BridgeWebView>();
	private BridgeWebView zfbWebView;

	public static synchronized WebViewPool getInstance() {
		if (instance == null) {
			instance = new WebViewPool();
		}
		return instance;
	}

	public BridgeWebView getWebView() {
		// The application context lets a view outlive any single activity that shows it.
		BridgeWebView webView = new BridgeWebView(MyApplication.getIns());
		webViews.add(webView);
		return webView;
	}

	// 预加载的页面（如侧滑页 slidePopWebView）：同名始终是同一个WebView，地址为 server_url + 名称
	public BridgeWebView getPreWebView(String name) {
		BridgeWebView webView = preWebViews.get(name);
		if (webView == null) {
			webView = getWebView();
			// The address is the server_url text followed directly by the name. Loading starts
			// only when the view is first created; later calls return the same view as it already
			// is.
			webView.loadUrl(SharedPreferencesUtil.getObject("server_url") + name);
			preWebViews.put(name, webView);
		}
		return webView;
	}

	// 支付宝支付页：http/https 地址自己加载，其它地址（如 alipays://）交给能打开它的应用
	public BridgeWebView getZfbWebView() {
		if (zfbWebView == null) {
			zfbWebView = getWebView();
			zfbWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("http://") || url.startsWith("https://")) {
						// Returning false lets the view load web addresses itself.
						return false;
					}
					try {
						// NEW_TASK is needed because the start comes from the application context
						// rather than an activity.
						MyApplication.getIns().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (ActivityNotFoundException e) {
						// 没有能打开该地址的应用（如未安装支付宝）
					}
					return true;
				}
			});
		}
		return zfbWebView;
	}

	public void removeWebView(ViewGroup container, BridgeWebView webView) {
		if (container != null) {
			// A null container skips detaching, for views that were never added to a layout.
			container.removeView(webView);
		}
		webViews.remove(webView);
		webView.destroy();
	}

	public void clearCache() {
		for (BridgeWebView webView : webViews) {
			// Passing true clears the disk cache as well as memory.
			webView.clearCache(true);
		}
	}
}
