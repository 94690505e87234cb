/*
 * Shows a web page full screen, taking the window title from the "title" extra and the page from
 * the "url" extra. JavaScript is on, and a plain WebViewClient keeps navigation inside the view.
 */
package com.fenbevik.nlmmaster.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 外链页：标题栏显示 title，内容为 url 的网页
 */
public class ExternalLinkActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		setContentView(webView);
	}

	@Override
	protected void onDestroy() {
		// The view was created here and only this activity holds it, so it is destroyed before the
		// activity finishes tearing down.
		webView.destroy();
		super.onDestroy();
	}
}
