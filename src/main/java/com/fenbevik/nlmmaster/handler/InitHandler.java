/*
 * Handles a bridge call that opens a new WebViewActivity. The JSON payload is parsed into a string
 * map, and its url, pageName and slideStatus entries are copied into the launching intent as
 * extras of the same names.
 */
package com.fenbevik.nlmmaster.handler;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class InitHandler implements BridgeHandler {

    private WebViewActivity activity;

    public InitHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Gson gson = new Gson();
        Map<String, String> dataMap = new HashMap<>();
        try {
            dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // malformed JSON: continue with an empty map
        }
        final String url = MapUtil.getStringMapValue(dataMap, "url");
        final String pageName = MapUtil.getStringMapValue(dataMap, "pageName");
        final String slideStatus = MapUtil.getStringMapValue(dataMap, "slideStatus");

        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("pageName", pageName);
        intent.putExtra("slideStatus", slideStatus);
        // The reply "1" is sent as soon as startActivity returns, so it confirms that the launch
        // was requested, not that the new page has loaded.
        activity.startActivity(intent);

        function.onCallBack("1");
    }
}
