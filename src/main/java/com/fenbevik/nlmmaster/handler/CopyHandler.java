/*
 * Copies text from page script to the system clipboard. It parses the JSON data, takes its "value"
 * entry and sets it as a plain-text clip labelled "Label". The reply is "1" on success or "-1" if
 * any exception is thrown while copying.
 */
package com.fenbevik.nlmmaster.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class CopyHandler implements BridgeHandler{

	private WebViewActivity activity;
	/**
	 * Keeps the most recently copied text until the next call.
	 */
	private String value;
	private BridgeWebView webView;
	
	public CopyHandler(WebViewActivity activity, BridgeWebView webView){
		this.activity = activity;
		this.webView = webView;
	}
	
	@Override
	public void handler(String data, CallBackFunction function) {
		Gson gson = new Gson();
		Map<String, String> dataMap = new HashMap<String, String>();
		try{
			dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
		}catch(JsonSyntaxException e){
			
		}
		value = MapUtil.getStringMapValue(dataMap, "value");
		try { 
			ClipboardManager c = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setPrimaryClip(ClipData.newPlainText("Label",value));
			function.onCallBack("1");
		}catch (Exception e) {  
			function.onCallBack("-1");
		} 
	}
	
}
