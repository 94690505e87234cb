/*
 * Closes pages from the application-wide WebViewActivity stack and tells the page left on top
 * which page asked. With type empty or "0", it drops the last entry and finishes the calling
 * activity. Otherwise it finishes and removes every page above the nearest one named pageName. An
 * android Handler then calls the JS handler pageNameRes in the new top page's WebView with
 * {"pageName": caller's name}. A DrawerHandler is also created for that page when its slideStatus
 * is "1".
 */
package com.fenbevik.nlmmaster.handler;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class RemovePageHandler implements BridgeHandler {

    private WebViewActivity activity;
    private BridgeWebView webView;
    private List<WebViewActivity> actList;
    private BridgeWebView toWebView;

    /**
     * Posting through this Handler runs callHandler on a later turn of the looper it was created
     * on, after handler() has returned. toWebView is read at that later time, so a newer call may
     * already have replaced it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String data=(String)msg.obj;
            System.out.println(toWebView.getUrl());
            toWebView.callHandler("pageNameRes", data, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    System.out.println("==============================:" + data);
                }
            });
        }
    };

    public RemovePageHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, CallBackFunction function) {

        actList = MyApplication.actList;
        Gson gson = new Gson();
        Map<String, String> dataMap = new HashMap<>();
        try {
            dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // malformed JSON: continue with an empty map
        }
        String type = MapUtil.getStringMapValue(dataMap, "type");
        String pageName = MapUtil.getStringMapValue(dataMap, "pageName");

        Map<String, String> jsonMap = new HashMap<>();

        // This branch assumes the calling activity is the last list entry: it removes index size -
        // 1 and finishes this.activity.
        if (type == null || type.equals("") || type.equals("0")) {
            int last = actList.size() - 1;
            actList.remove(last);//删除本页
            jsonMap.put("pageName", activity.getPageName());
            activity.finish();
        } else {
            // If no page has that name, nothing is removed and the method returns without calling
            // the bridge callback.
            boolean found = false;
            Iterator<WebViewActivity> iterator = actList.iterator();
            while (iterator.hasNext()) {
                WebViewActivity page = iterator.next();
                if (page.getPageName().equals(pageName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return;
            }
            jsonMap.put("pageName", activity.getPageName());
            // The iterator is moved to the end first so the loop below walks from the top of the
            // stack downward. Pages above the match are finished and removed, and the match itself
            // stays. For the stack [home, list, detail] with pageName list, only detail is
            // removed.
            ListIterator<WebViewActivity> it = actList.listIterator();
            while (it.hasNext()) {
                it.next();
            }
            while (it.hasPrevious()) {
                WebViewActivity activity = it.previous();
                if (activity.getPageName().equals(pageName)) {
                    break;
                } else {
                    activity.finish();
                    it.remove();
                }
            }
        }
        // An empty stack skips both the pageNameRes notification and the drawer setup.
        if (actList.isEmpty()) {//已无页面
            function.onCallBack("1");
            return;
        }
        toWebView = actList.get(actList.size() - 1).getWebView();
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj=new Gson().toJson(jsonMap);
            handler.sendMessage(message);
        }

        WebViewActivity nowActivity = actList.get((actList.size() - 1));//删除后引导页变为最上层活动
        if (nowActivity.getSlideStatus()!=null&&nowActivity.getSlideStatus().equals("1")){
            new DrawerHandler(nowActivity,nowActivity.getSlideStatus());
        }
        function.onCallBack("1");
    }
}
