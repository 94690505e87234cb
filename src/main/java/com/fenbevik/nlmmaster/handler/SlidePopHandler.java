/*
 * Opens a side popup over the web activity and shows a pooled web view in it. The handler reads
 * "height" and "width" as percentages of the screen, builds a new PopupWindow on every call, shows
 * it at the left and dims the activity window to half alpha, then answers "1". Dismissing the
 * popup restores full alpha and detaches the pooled web view, so the next call can attach it
 * again.
 */
package com.fenbevik.nlmmaster.handler;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.nlmmaster.R;
import com.fenbevik.nlmmaster.activity.WebViewActivity;
import com.fenbevik.nlmmaster.jsbridge.BridgeHandler;
import com.fenbevik.nlmmaster.jsbridge.BridgeWebView;
import com.fenbevik.nlmmaster.jsbridge.CallBackFunction;
import com.fenbevik.nlmmaster.utils.MapUtil;
import com.fenbevik.nlmmaster.utils.StringUtils;
import com.fenbevik.nlmmaster.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 popWebView
 *
 */
public class SlidePopHandler implements BridgeHandler {

    private WebViewActivity activity;
    private PopupWindow popupWindow;
    private LinearLayout popupWindowView;
    private BridgeWebView popWebView;

    /**
     * Only the activity is kept; the web view argument is not stored.
     */
    public SlidePopHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, final CallBackFunction function) {
        Gson gson = new Gson();
        Map callbackMap = new HashMap<String, String>();
        Map dataMap;
        try {
            dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            // 非json格式走这里
            dataMap = callbackMap;
        }

        // Both values are screen percentages as integer strings; an empty value means full size.
        String height = MapUtil.getStringMapValue(dataMap, "height");
        String width = MapUtil.getStringMapValue(dataMap, "width");
        initPopupWindow(height , width);
        function.onCallBack("1");
    }

    private void initPopupWindow(String height ,String width) {
        popupWindowView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pop, null);
        // The final true makes the popup focusable; the width and height given here are replaced
        // below.
        popupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        //设置进出动画
        popupWindow.setAnimationStyle(R.style.AnimationLeftFade);
        //设置白色背景，点击外部取消
        ColorDrawable dw = new ColorDrawable(Color.WHITE);

        popupWindow.setBackgroundDrawable(dw);
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size in pixels comes from the default display's metrics.
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // 设置宽高（百分比）
        if(StringUtils.isEmpty(width)){
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        }else{
            // Example: width "80" on a 1080 px wide screen gives 80*0.01*1080 = 864.0, cast to 864
            // px. A non-integer string such as "80.5" makes Integer.valueOf throw
            // NumberFormatException.
            double d = Integer.valueOf(width).intValue()*0.01*screenWidth;
            popupWindow.setWidth((int) d);
        }
        if(StringUtils.isEmpty(height)){
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        }else{
            double d = Integer.valueOf(height).intValue()*0.01*screenHeight;
            popupWindow.setHeight((int) d);
        }


        View anchor = activity.getLayoutInflater().inflate(R.layout.layout, null);
        // Placed with LEFT gravity, 0 px from the left and 500 px down.
        popupWindow.showAtLocation(anchor, Gravity.LEFT, 0, 500);
        // Dims the whole activity window behind the popup; popupDismissListener sets it back to 1.
        backgroundAlpha(0.5f);

        popupWindow.setOnDismissListener(new popupDismissListener());
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the normal handling of the view and its
                // children.
                return false;
            }
        });
        // The pool hands back a shared web view keyed "slidePopWebView", and it may still sit in
        // an earlier parent. It must be detached first, because adding a view that already has a
        // parent throws IllegalStateException.
        popWebView = WebViewPool.getInstance().getPreWebView("slidePopWebView");
        if (popWebView.getParent() != null) {// 侧滑页仍在抽屉中
            ((ViewGroup) popWebView.getParent()).removeView(popWebView);
        }
        // Clears the inflated layout so the web view becomes its only child.
        popupWindowView.removeAllViews();
        popupWindowView.addView(popWebView);
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it while the popup is open, and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
    // 关闭popupWindow时恢复背景
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Toast.makeText(activity, "pop关闭", Toast.LENGTH_SHORT).show();
            backgroundAlpha(1f);
            // Removing the views frees the pooled web view of its parent, so a later open or
            // another screen can attach it.
            popupWindowView.removeAllViews();
        }
    }
}
