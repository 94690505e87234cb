/*
 * Manages a left-side drawer that hosts a pooled web view for slide-out pages. Its drawer layout
 * and web container are kept in static fields, so every instance and activity works on the same
 * pair. The constructor closes the current drawer and empties the container. When slideStatus is
 * "1", it then fetches the "slidePopWebView" web view, registers its bridge handlers and places it
 * in the drawer. The handler method itself only opens the drawer.
 */
package com.fenbevik.nlmmaster.handler;

import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.R;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;
import com.fenbevik.nlmmaster.utils.WebViewPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrawerHandler implements BridgeHandler {

	private static DrawerLayout viewCon;
	private static LinearLayout webCon;
	
public DrawerHandler(WebViewActivity activity, String slideStatus){
		
		if(viewCon != null){
			viewCon.closeDrawer(Gravity.LEFT);
		}
		
		if(webCon != null){
			webCon.removeAllViews();
		}
	
		// Only the value "1" builds the drawer; for anything else the drawer is just closed and
		// emptied.
		if(slideStatus != null && slideStatus != ""){
			if(slideStatus.equals("1")){
				BridgeWebView webView = WebViewPool.getInstance().getPreWebView("slidePopWebView");
				
				webView.registerHandler("pageInit", new InitHandler(activity));
				webView.registerHandler("pageRemove",  new BridgeHandler(){
					@Override
					public void handler(String data, CallBackFunction function) {
						// viewCon is read when the page calls this, so it refers to whatever
						// drawer was set most recently.
						viewCon.closeDrawer(Gravity.LEFT);
						
						List<WebViewActivity> actList = MyApplication.actList;
						
						Iterator<WebViewActivity> it = actList.iterator();
						
						// Finishes and removes every activity whose page name is not "homePage".
						// The last one left then gets its drawer rebuilt if its slide status is
						// "1".
						while(it.hasNext()){
							WebViewActivity act = it.next();
							if(!act.getPageName().equals("homePage")){
								act.finish();
								it.remove();
							}
						}
						
						WebViewActivity deActivity = actList.get(actList.size() - 1);
						if(deActivity.getSlideStatus() != null && deActivity.getSlideStatus().equals("1")){
							new DrawerHandler(deActivity, deActivity.getSlideStatus());
						}
						
						function.onCallBack("1");
					}
				});
				webView.registerHandler("share", new ShareHandler(activity, webView));
				MediaHandler mediaHandler = new MediaHandler(activity);
				webView.registerHandler("scanQRCode", mediaHandler.new ScanQRCodeHandler());
				webView.registerHandler("fileDownLoad", new DownLoadHandler(activity, webView));
				webView.registerHandler("openSlide", new SlidePopHandler(activity, webView));
				webView.registerHandler("clearCache", new ClearCacheHandler(activity));
				webView.registerHandler("pay", new PayHandler(activity));

				// The drawer layout's child at index 1 is treated as the drawer pane that holds
				// the web view.
				viewCon = (DrawerLayout)activity.findViewById(R.id.webViewConId);
				View view = viewCon.getChildAt(1);
				if(view != null){
					webCon = (LinearLayout)view;
					webCon.addView(webView);
				}else{
					DrawerLayout con = (DrawerLayout)activity.getLayoutInflater().inflate(R.layout.drawer, null);
					webCon = (LinearLayout)con.findViewById(R.id.popWebViewConId);
					WindowManager wm = activity.getWindowManager();
					DisplayMetrics dm = new DisplayMetrics(); 
					wm.getDefaultDisplay().getMetrics(dm); 
					// Drawer width is 94% of screen width, e.g. 1080 px gives 1015.2, cast to 1015
					// px.
					double slideWidth = dm.widthPixels * 0.94;
					ViewGroup.LayoutParams lp = webCon.getLayoutParams();
					lp.width = (int)slideWidth;
					webCon.setLayoutParams(lp);
					// The container is detached from its inflated parent first, because a view
					// that already has a parent cannot be added to another layout.
					con.removeAllViews();
					webCon.addView(webView);
					viewCon.addView(webCon,1);
				}
			}
		}
		
	}
	
	@Override
	public void handler(String data, CallBackFunction function) {
		Gson gson = new Gson();
		Map<String, String> dataMap = new HashMap<String, String>();
		try{
			dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());
		}catch(JsonSyntaxException e){
				
		}
		MapUtil.getStringMapValue(dataMap, "width");
		// Only opens the existing drawer, so the constructor must have set viewCon before page
		// script calls this.
		viewCon.openDrawer(Gravity.LEFT);
		function.onCallBack("1");
	}

	public static DrawerLayout getViewCon() {
		return viewCon;
	}

	public static void setViewCon(DrawerLayout viewCon) {
		DrawerHandler.viewCon = viewCon;
	}

	public static LinearLayout getWebCon() {
		return webCon;
	}

	public static void setWebCon(LinearLayout webCon) {
		DrawerHandler.webCon = webCon;
	}

}
