/*
 * Opens a link from page script in ExternalLinkActivity. It parses the JSON data with fastjson
 * into a map, passes its "linkUrl" and "title" entries as the intent extras "url" and "title",
 * starts the activity and replies "1" right after the start call.
 */
package com.fenbevik.nlmmaster.handler;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenbevik.nlmmaster.activity.ExternalLinkActivity;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;

import java.util.List;
import java.util.Map;

public class ExternalLinkHandler implements BridgeHandler {

	private WebViewActivity activity;
	private BridgeWebView webView;
	private BridgeWebView toWebView;
	private List<WebViewActivity> actList;
	
	public ExternalLinkHandler(WebViewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handler(String data, CallBackFunction function) {
		Map<String, String> map = JSONObject.parseObject(data, Map.class);
		String linkUrl = MapUtil.getStringMapValue(map, "linkUrl");
		String title = MapUtil.getStringMapValue(map, "title");
		Intent intent = new Intent();
		intent.setClass(activity, ExternalLinkActivity.class);
		intent.putExtra("url", linkUrl);
		intent.putExtra("title", title);
		activity.startActivity(intent);
		function.onCallBack("1");
	}
}
