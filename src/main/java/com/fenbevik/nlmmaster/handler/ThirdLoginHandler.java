/*
 * Runs a third-party login for the platform named in the JSON payload, then returns the user's
 * union id and avatar address to the page. A platform that is not authorized is authorized at
 * once. An authorized one first has its authorization removed, and completing that removal starts
 * a new authorization. A completed authorization requests user info, and the user-info result goes
 * to the page's "thirdLoginRes" handler, after which authorization is removed again. The shared
 * platform field is read by every later step, and the call itself answers "1" immediately.
 */
package com.fenbevik.nlmmaster.handler;

import android.os.Handler;
import android.os.Message;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;
import cn.jiguang.share.android.utils.Logger;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 third-party login
 *
 */
public class ThirdLoginHandler implements BridgeHandler {

    private BridgeWebView webView;
    /**
     * Set by each call and read later by all three Handlers, so a newer call changes the platform
     * used by later steps of an earlier login.
     */
    private String platform;

    public ThirdLoginHandler(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handler(String data, final CallBackFunction function) {
        Map dataMap;

        // Parsed with fastjson, unlike the Gson parsing in the sibling handlers.
        dataMap = JSONObject.parseObject(data, Map.class);
        platform = MapUtil.getStringMapValue(dataMap, "platform");

        // Either branch ends in a fresh authorization: directly, or through reAuthHandler once the
        // removal completes.
        if (!JShareInterface.isAuthorize(platform)) {
            JShareInterface.authorize(platform, mAuthListener);
        } else {
            JShareInterface.removeAuthorize(platform, mAuthListener);
        }
        // Sent before any login step finishes; the outcome arrives later through "thirdLoginRes".
        function.onCallBack("1");
    }

    /**
     * One listener serves authorize, removeAuthorize and getUserInfo, and the action code in
     * onComplete tells which step finished.
     */
    AuthListener mAuthListener = new AuthListener() {

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            Map callbackMap = new HashMap<String, String>();
            callbackMap.put("success", "2");
            String s = new Gson().toJson(callbackMap);
            if (handler != null) {
                // what is 1, and sendToTarget delivers the JSON string to handler.
                Message message = handler.obtainMessage(1);
                message.obj = s;
                message.sendToTarget();
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Map callbackMap = new HashMap<String, String>();
            callbackMap.put("success", "3");
            String s = new Gson().toJson(callbackMap);
            if (handler != null) {
                Message message = handler.obtainMessage(1);
                message.obj = s;
                message.sendToTarget();
            }
        }

        @Override
        public void onComplete(Platform platform, int action, BaseResponseInfo data) {
            Logger.dd("Constraints", "onComplete:" + platform + "," + "action:" + action + ",data:" + data);
            switch (action) {
                // The next step is posted to userHandler instead of calling getUserInfo directly,
                // so it runs on that Handler's thread.
                case Platform.ACTION_AUTHORIZING:
                    if (userHandler != null) {
                        Message message = userHandler.obtainMessage(1);
                        message.obj = null;
                        message.sendToTarget();
                    }
                    break;
                case Platform.ACTION_USER_INFO:
                    if (data instanceof UserInfo) {
                        UserInfo info = (UserInfo) data;
                        String imageUrl = info.getImageUrl();

                        String userInfodata = info.getOriginData();
                        // The platform's raw user data is parsed for a lowercase "unionid" key,
                        // which is sent back as "unionId".
                        Map callbackMap = JSONObject.parseObject(userInfodata, Map.class);
                        String unionid = MapUtil.getStringMapValue(callbackMap, "unionid");

                        Map map = new HashMap<String, String>();
                        map.put("success", "1");
                        map.put("unionId", unionid);
                        map.put("wxHeaderUrl", imageUrl);
                        String s = new Gson().toJson(map);
                        if (handler != null) {
                            Message message = handler.obtainMessage(1);
                            message.obj = s;
                            message.sendToTarget();
                        }
                    }
                    break;
                // Completing the removal started by the handler triggers reAuthHandler, so an
                // already authorized platform still goes through a full login.
                case Platform.ACTION_REMOVE_AUTHORIZING:
                    if (reAuthHandler != null) {
                        Message message = reAuthHandler.obtainMessage(1);
                        message.obj = "reAuth";
                        message.sendToTarget();
                    }
                    break;
            }

        }
    };

    /**
     * Forwards every outcome to the page, then removes authorization with a null listener, so this
     * removal does not reach mAuthListener and does not restart the cycle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            webView.callHandler("thirdLoginRes", str, new CallBackFunction() {
                @Override
                public void onCallBack(String date) {
                }
            });
            JShareInterface.removeAuthorize(platform, null);
        }
    };

    /**
     * Runs the authorization again after a removal reported through mAuthListener.
     */
    private Handler reAuthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JShareInterface.authorize(platform, mAuthListener);
        }
    };

    /**
     * Requests user info after authorization; the result comes back to mAuthListener as
     * ACTION_USER_INFO.
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JShareInterface.getUserInfo(platform, mAuthListener);
        }
    };
}
