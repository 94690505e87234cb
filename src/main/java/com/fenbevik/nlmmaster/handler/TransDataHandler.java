/*
 * Two JS bridge handlers take a JSON object from a web page, pull out its "data" entry and forward
 * it to another web view's JS bridge. Each handler answers the calling page at once with "1", or
 * with "-1" if the JSON cannot be parsed. Delivery is handed to an Android Handler, so the
 * target's callHandler runs later on the looper thread that was current when that Handler was
 * created. The normal handler finds its target in MyApplication.actList by page name. The slide
 * handler sends to the pooled web view registered as slidePopWebView.
 */
package com.fenbevik.nlmmaster.handler;

import android.annotation.SuppressLint;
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
import com.fenbevik.nlmmaster.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据传送处理类
 *
 */
public class TransDataHandler {


    /**
     * 普通传送
     */
    public class TransNormalDataHandler implements BridgeHandler {


        /**
         * Shared by every call on this instance and overwritten by each match.
         */
        BridgeWebView toWebView;

        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String str = msg.getData().getString("data");
                // Reads the view from msg.obj rather than from the field, so each message goes to
                // the page that was matched when it was queued, even if a later call has changed
                // the field.
                BridgeWebView toWebView = (BridgeWebView) msg.obj;//本条数据的目标页面
                // Pushes the string to the page's transDataRes JS handler; the page's reply is
                // ignored.
                toWebView.callHandler("transDataRes", str, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        };

        @Override
        public void handler(String data, CallBackFunction function) {
            Gson gson = new Gson();
            Map<String, String> map = new HashMap<String, String>();
            try {

                // Parses the bridge payload into a string map; malformed JSON throws
                // JsonSyntaxException and is answered with -1 below.
                map = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                function.onCallBack("-1");
                return;
            }
            // The "data" value is forwarded as-is, and "pageName" picks the receiving page.
            String jsonStr = MapUtil.getStringMapValue(map, "data");
            String pageName = MapUtil.getStringMapValue(map, "pageName");
            // Only the first activity whose page name equals pageName gets the data; if none
            // matches, nothing is sent, yet the caller still gets "1".
            for (WebViewActivity activity : MyApplication.actList) {
                if (activity.getPageName().equals(pageName)) {
                    System.out.println(activity.getPageName());
                    toWebView = activity.getWebView();
                    //接收数据传入
                    if (handler != null) {
                        // what is 0 and obj is the target view; the payload travels in the
                        // message's Bundle under "data".
                        Message msg = handler.obtainMessage(0, toWebView);
                        msg.getData().putString("data", jsonStr);
                        handler.sendMessage(msg);
                    }
                    break;
                }

            }
            // Acknowledges receipt, not delivery: the target is only called when the queued
            // message is handled.
            function.onCallBack("1");
        }

    }


    /**
     * 底部侧滑页
     */
    public class TransSlideDataHandler implements BridgeHandler {

        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String str = (String) msg.obj;
                // Each message goes to the pool's slidePopWebView through its transSlideDataRes JS
                // handler; the reply is ignored.
                WebViewPool.getInstance().getPreWebView("slidePopWebView").callHandler("transSlideDataRes", str, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        };

        @Override
        public void handler(String data, CallBackFunction function) {
            Gson gson = new Gson();
            Map<String, String> map = new HashMap<String, String>();
            try {

                map = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                function.onCallBack("-1");
                return;
            }
            String jsonStr = MapUtil.getStringMapValue(map, "data");
            //接收数据传入
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // Here the payload travels in msg.obj instead of a Bundle, which matches the
                // String cast in handleMessage.
                msg.obj = jsonStr;
                handler.sendMessage(msg);
            }
            // Answers "1" before the queued call reaches the slide view.
            function.onCallBack("1");
        }

    }


}
