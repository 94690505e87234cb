/*
 * Starts an in-app payment for an order requested by the page. The handler checks the payload and
 * the stored token, picks a backend prepay path from the payment type and the business type, and
 * runs the request on a background thread. The response goes to an android Handler, which either
 * sends a WeChat pay request through the application's API object or loads the Alipay payment URL
 * into a pooled WebView. The page gets "-1" when a check fails and "1" otherwise, before the
 * network call finishes, so the payment outcome is never reported through the bridge callback.
 */
package com.fenbevik.nlmmaster.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.application.MyApplication;
import com.fenbevik.nlmmaster.http.api.DefaultHttpApiClient;
import com.fenbevik.nlmmaster.http.request.CommonRequest;
import com.fenbevik.nlmmaster.http.response.PayResponse;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;
import com.fenbevik.nlmmaster.utils.SharedPreferencesUtil;
import com.fenbevik.nlmmaster.utils.StringUtils;
import com.fenbevik.nlmmaster.utils.WebViewPool;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

public class PayHandler implements BridgeHandler {

    private WebViewActivity activity;
    /**
     * Relative API path chosen in handler(). It keeps its previous value when businessType is
     * neither 0 nor 1.
     */
    private String url = null;//api网关地址字符串

    public PayHandler(WebViewActivity activity) {
        this.activity = activity;

    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructed this PayHandler. msg.what is the payment type (0 WeChat, 1 Alipay) and msg.obj
     * is the response, which is null when the request threw.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResponse response = (PayResponse) msg.obj;//本次请求的返回数据
            switch (msg.what) {
                case 0:
                    // Success needs non-null data, success set to true and code "200". Anything
                    // else, including the null obj sent after a failed request, shows the failure
                    // toast.
                    if (response != null && response.getData() != null && response.getSuccess() && response.getCode().equals("200")) {
                        // payInfo holds a JSON string whose lowercase keys are copied one by one
                        // into the fields of the WeChat PayReq.
                        Map<String, String> map = JSONObject.parseObject((String) response.getData().get("payInfo"), Map.class);
                        PayReq payRequest = new PayReq();
                        payRequest.appId = map.get("appid");
                        payRequest.partnerId = map.get("partnerid");
                        payRequest.prepayId = map.get("prepayid");
                        payRequest.packageValue = map.get("package");
                        payRequest.nonceStr = map.get("noncestr");
                        payRequest.timeStamp = map.get("timestamp");
                        payRequest.sign = map.get("sign");
                        MyApplication.getIns().msgApi.sendReq(payRequest);
                    } else {
                        Toast.makeText(MyApplication.getIns(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    if (response != null && response.getData() != null && response.getSuccess() && response.getCode().equals("200")) {
                        // For Alipay, the payInfo value is used directly as a URL and loaded into
                        // the pool's dedicated WebView.
                        String url = (String) response.getData().get("payInfo");
                        WebViewPool.getInstance().getZfbWebView().loadUrl(url);
                    } else {
                        Toast.makeText(MyApplication.getIns(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void handler(String data, CallBackFunction function) {

        // Checks run in this order: missing or empty token, then missing type or businessType,
        // then empty orderId. Each failure replies "-1" and starts no request.
        Map<String, Object> dataMap = JSONObject.parseObject(data, Map.class);//JSON字符串转Map
        final Integer type = MapUtil.getIntegerMapValue(dataMap, "type");//支付类型 0 微信 1 支付宝
        final Integer businessType = MapUtil.getIntegerMapValue(dataMap, "businessType");//业务对象类型 0 物流费用 1 名片服务费用
        final String orderId = MapUtil.getStringMapValue(dataMap, "orderId");//订单id

        Object __TOKEN__ = SharedPreferencesUtil.getObject("__TOKEN__");
        if (__TOKEN__==null){
            function.onCallBack("-1");
            return;
        }
        final String token=String.valueOf(__TOKEN__);
        if (token.equals("")) {
            function.onCallBack("-1");
            return;
        }
        if (type == null || businessType == null) {
            function.onCallBack("-1");
            return;
        }
        if (StringUtils.isEmpty(orderId)) {
            function.onCallBack("-1");
            return;
        }
        if(type.equals(0)){//微信
            if (businessType.intValue() == 0) {
                url = "logisticsCostPay/wxPrePay";
            }
            if (businessType.intValue() == 1) {
                url = "cardPay/wxPrePay";
            }
            // Copied into a final local so the thread body keeps the path chosen for this call,
            // even if the url field changes on the next call.
            final String path = url;
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Locking on the PayHandler instance makes requests from overlapping calls on
                    // this object run one after another.
                    synchronized (PayHandler.this) {
                        Map<String, String> map = new HashMap<>();
                        // Only the WeChat request sends appType=Android; the Alipay request below
                        // sends only odrId and token.
                        map.put("appType", "Android");
                        map.put("odrId", orderId);
                        map.put("token", token);
                        CommonRequest req = new CommonRequest(path, map, PayResponse.class);
                        try {
                            PayResponse response = (PayResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(req);
                            myhandler.obtainMessage(0, response).sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An empty message carries a null obj, which handleMessage turns into
                            // the failure toast.
                            myhandler.sendEmptyMessage(0);//请求失败：提示支付失败
                        }
                    }
                }
            };
            t.start();
        }
        if (type.equals(1)) {//支付宝
            if (businessType.intValue() == 0) {
                url = "logisticsCostPay/zfbPrePay";
            }
            if (businessType.intValue() == 1) {
                url = "cardPay/zfbPrePay";
            }
            final String path = url;
            Thread t = new Thread() {
                @Override
                public void run() {
                    super.run();
                    synchronized (PayHandler.this) {
                        Map<String, String> map = new HashMap<>();
                        map.put("odrId", orderId);
                        map.put("token", token);
                        CommonRequest req = new CommonRequest(path, map, PayResponse.class);
                        try {
                            PayResponse response = (PayResponse) DefaultHttpApiClient.getDefaultRestApiClient().execute(req);
                            myhandler.obtainMessage(1, response).sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                            myhandler.sendEmptyMessage(1);//请求失败：提示支付失败
                        }
                    }
                }
            };
            t.start();
        }
        // A type other than 0 or 1 passes the checks, starts no request and still gets "1".
        function.onCallBack("1");
    }
}
