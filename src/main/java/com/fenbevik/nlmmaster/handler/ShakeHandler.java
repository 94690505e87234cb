/*
 * Starts or stops shake detection when the web page asks, and reports each shake back to the page.
 * The JSON payload's "type" chooses the step: "1" replaces any current ShakeUtils with a new
 * resumed one, and "-1" pauses the current one. Both known types answer "1" at once, and any other
 * type gets no callback. Each shake is posted to the Handler, which shows a toast and calls the
 * page's "shakeRes" handler with "1".
 */
package com.fenbevik.nlmmaster.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;
import com.fenbevik.nlmmaster.utils.ShakeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 shake
 *
 */
public class ShakeHandler implements BridgeHandler {

    private BridgeWebView webView;
    private Activity activity;
    /**
     * The current detector; a stop pauses it but keeps the reference, so a later "-1" pauses the
     * same instance again.
     */
    private ShakeUtils mShakeUtils = null;   // 晃动功能 -摇一摇

    private String type;

    public ShakeHandler(Activity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, final CallBackFunction function) {
        Gson gson = new Gson();
        Map callbackMap = new HashMap<String, String>();

        Map dataMap;
        try {
            // A non-JSON payload throws JsonSyntaxException, and the empty callbackMap is then
            // read, so no type matches.
            dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // 非json格式走这里
            dataMap = callbackMap;
        }

        type = MapUtil.getStringMapValue(dataMap, "type");
        if (type != null && type.equals("1")) {// 开启摇一摇
            // The old detector is paused before its reference is overwritten, because nothing
            // could reach it to pause it afterwards.
            if (mShakeUtils != null) {
                mShakeUtils.onPause();
            }
            mShakeUtils = new ShakeUtils(activity);

            mShakeUtils.onResume();

            mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
                @Override
                public void onShake() {
                    // Posting through the Handler moves the web view call onto the Handler's
                    // thread, whatever thread the listener runs on.
                    Message message = handler.obtainMessage();
                    message.obj = "1";
                    handler.sendMessage(message);
                }
            });
            function.onCallBack("1");
        }
        if (type != null && type.equals("-1")) {//关闭摇一摇
            if (mShakeUtils != null) {
                mShakeUtils.onPause();
            }
            function.onCallBack("1");
        }
    }

    /**
     * With no Looper argument, this Handler is bound to the looper of the thread that constructs
     * ShakeHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            Toast.makeText(activity, "摇一摇", Toast.LENGTH_SHORT).show();
            // The page's reply is ignored.
            webView.callHandler("shakeRes", str, new CallBackFunction() {
                @Override
                public void onCallBack(String date) {
                }
            });
        }
    };

}
