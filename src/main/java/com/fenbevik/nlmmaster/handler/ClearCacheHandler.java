/*
 * Clears the pooled web views' cache and then the application's cached data when page script calls
 * it, ignoring the data string and replying "1" afterwards.
 */
package com.fenbevik.nlmmaster.handler;

import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.DataCleanManager;
import com.fenbevik.nlmmaster.utils.WebViewPool;

public class ClearCacheHandler implements BridgeHandler {

	private WebViewActivity activity;

	public ClearCacheHandler(WebViewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handler(String data, CallBackFunction function) {
		WebViewPool.getInstance().clearCache();
		DataCleanManager.clearAllCache(activity.getApplicationContext());
		function.onCallBack("1");
	}

}
