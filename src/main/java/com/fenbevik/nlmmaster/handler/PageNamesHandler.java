/*
 * Answers a bridge call with the page name of each WebViewActivity in the application-wide
 * activity list, in list order, serialized as a JSON array of strings; the incoming data is not
 * read.
 */
package com.fenbevik.nlmmaster.handler;

import com.google.gson.Gson;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PageNamesHandler implements BridgeHandler {


    public PageNamesHandler() {

    }

    @Override
    public void handler(String data, CallBackFunction function) {
        List<WebViewActivity> actList = MyApplication.actList;
        List<String> pageNames = new ArrayList<String>();
        Iterator<WebViewActivity> iterator = actList.iterator();
        while (iterator.hasNext()) {
            WebViewActivity activity = iterator.next();
            pageNames.add(activity.getPageName());
        }
        // For example, two pages named homePage and detail produce ["homePage","detail"].
        function.onCallBack(new Gson().toJson(pageNames));
    }
}
