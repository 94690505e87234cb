/*
 * Finishes and removes the topmost page whose name equals the payload's pageName, searching the
 * application-wide stack from the end. Only when the removed page was the top one, and pages
 * remain, does the new top page get a DrawerHandler, and then only if its slideStatus is "1". The
 * page always receives "1", even when no name matched.
 */
package com.fenbevik.nlmmaster.handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RmPageByNmHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        Gson gson = new Gson();
        Map<String, String> myMap = new HashMap<>();
        try {
            myMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // malformed JSON: continue with an empty map
        }
        String pageName=MapUtil.getStringMapValue(myMap,"pageName");
        boolean first=false;
        List<WebViewActivity> actList = MyApplication.actList;
        int size = actList.size();
        // Scanning down from size - 1 means that when a name occurs twice, only the later entry is
        // removed. break stops right after the first match, so removing from the list cannot
        // disturb the loop index.
        for (int i = size-1; i >=0; i--) {
            WebViewActivity webViewActivity=actList.get(i);
            if (webViewActivity.getPageName().equals(pageName)){
                if (i==size-1){
                    first=true;
                }
                webViewActivity.finish();
                actList.remove(webViewActivity);
                break;
            }
        }
        if (first && !actList.isEmpty()){
            WebViewActivity nowActivity = actList.get((actList.size() - 1));//删除后引导页变为最上层活动
            if (nowActivity.getSlideStatus()!=null&&nowActivity.getSlideStatus().equals("1")){
               new DrawerHandler(nowActivity,nowActivity.getSlideStatus());
            }
        }

        function.onCallBack("1");
    }
}
