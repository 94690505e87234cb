/*
 * Keeps the top page and every page named homePage in the application-wide stack, and finishes and
 * removes all others. It then creates a DrawerHandler for the top page when its slideStatus is
 * "1".
 */
package com.fenbevik.nlmmaster.handler;

import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;

import java.util.List;
import java.util.ListIterator;

public class RmMiddlePagesHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {

        List<WebViewActivity> actList = MyApplication.actList;
        ListIterator<WebViewActivity> it = actList.listIterator();
        while (it.hasNext()) {
            it.next();
        }
        // Stepping back once before the loop leaves the top page out of the sweep. For [homePage,
        // a, b, top], only a and b are removed.
        it.previous();
        while (it.hasPrevious()) {
            WebViewActivity activity = it.previous();
            if(!activity.getPageName().equals("homePage")){
                activity.finish();
                it.remove();
            }
        }

        WebViewActivity nowActivity = actList.get((actList.size() - 1));//删除后引导页变为最上层活动
        if (nowActivity.getSlideStatus() != null && nowActivity.getSlideStatus().equals("1")) {
            new DrawerHandler(nowActivity, nowActivity.getSlideStatus());
        }

        function.onCallBack("1");
    }
}
