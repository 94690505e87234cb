/*
 * Entry page that forwards straight to WebViewActivity on the home page and then closes itself. It
 * copies every incoming extra so that push parameters reach the next page.
 */
package com.fenbevik.nlmmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;

/**
 * 启动页：打开首页，并转交推送等参数（pushUrl、pushPageName、pushSlideStatus）
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, WebViewActivity.class);
		// Copying first lets the url and pageName set below override any extras of the same name
		// in the incoming intent.
		intent.putExtras(getIntent());
		intent.putExtra("url", (String) SharedPreferencesUtil.getObject("server_url"));
		intent.putExtra("pageName", "homePage");
		startActivity(intent);
		// Finishing keeps this page out of the back stack.
		finish();
	}
}
